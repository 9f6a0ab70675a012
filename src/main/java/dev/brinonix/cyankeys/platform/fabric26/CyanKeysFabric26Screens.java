/*
 * Wraps a shared CyanScreen in a game Screen bound to whichever mod is active at call time and to
 * the given parent.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import dev.brinonix.cyancore.api.screen.CyanScreen;

import net.minecraft.client.gui.screens.Screen;

final class CyanKeysFabric26Screens {

    private CyanKeysFabric26Screens() {
    }

    static Screen create(CyanScreen screen, Screen parent) {
        return new CyanKeysConfigScreen(screen, CyanKeysFabric26Client.mod(), parent);
    }
}
