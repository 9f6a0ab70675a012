// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ConfigScreenFactory: builds a config screen
// over the parent screen.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;
import net.minecraft.client.gui.screens.Screen;

/**
 * The parent is the intermediary screen class, which extends Mojang's Screen, and the result any
 * Screen, so the 1.21 factories (class_437 both ways) and the 26.x ones (Screen) both compile.
 */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(class_437 parent);
}
