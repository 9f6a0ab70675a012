// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ModMenuApi: the "modmenu" entrypoint that
// gives a mod's config screen factory.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
