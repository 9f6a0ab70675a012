/*
 * Builds the Minecraft config screen from a shared screen description, the active mod instance and
 * the screen to return to on close.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import dev.brinonix.cyancore.api.screen.CyanScreen;

import net.minecraft.client.gui.screens.Screen;

final class CyanKeysFabric26Screens {
    private CyanKeysFabric26Screens() {
    }

    static Screen create(CyanScreen screen, Screen parent) {
        return new CyanKeysConfigScreen(screen, CyanKeysFabric26Client.mod(), parent);
    }
}
