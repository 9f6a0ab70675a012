/*
 * Gives Mod Menu a config screen: each request asks the active mod for a config screen with a null
 * argument and wraps it over Mod Menu's parent.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class CyanKeysFabric26ModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> CyanKeysFabric26Screens.create(
                CyanKeysFabric26Client.mod().createConfigScreen(null),
                parent
        );
    }
}
