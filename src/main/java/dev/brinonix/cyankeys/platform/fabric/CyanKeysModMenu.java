/*
 * Gives Mod Menu a factory that wraps the mod's config screen in the platform screen, with Mod
 * Menu's screen as parent, using the mod instance read when the factory is requested.
 */
package dev.brinonix.cyankeys.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        CyanKeysMod mod = CyanKeysScreens.mod();
        return parent -> CyanKeysScreens.create(mod.createConfigScreen(null), parent);
    }
}
