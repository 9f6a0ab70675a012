/*
 * Gives Mod Menu a factory that builds a new config screen on each call and passes it, with Mod
 * Menu's parent screen, to CyanKeysQuiltScreens.create.
 */
package dev.brinonix.cyankeys.platform.quilt;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysQuiltModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Looked up once, when Mod Menu asks for the factory, so every screen it builds comes from
        // this instance.
        CyanKeysMod mod = CyanKeysQuiltScreens.mod();
        return parent -> CyanKeysQuiltScreens.create(mod.createConfigScreen(null), parent);
    }
}
