/*
 * Hooks the mod into Mod Menu by supplying a factory that wraps the mod's config screen in the
 * platform screen, with Mod Menu's screen as parent.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class CyanKeysFabric26ModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> CyanKeysFabric26Screens.create(CyanKeysFabric26Client.mod().createConfigScreen(null), parent);
    }
}
