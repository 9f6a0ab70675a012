/*
 * Answers Mod Menu's config screen request by asking a newly created, version-specific ModMenuApi
 * from CyanKeysUniversalFabricEntrypoints on every call.
 */
package dev.brinonix.cyankeys.platform.universal;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class CyanKeysUniversalModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return CyanKeysUniversalFabricEntrypoints.modMenu().getModConfigScreenFactory();
    }
}
