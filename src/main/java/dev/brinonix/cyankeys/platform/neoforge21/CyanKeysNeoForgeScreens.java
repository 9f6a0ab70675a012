/*
 * Wraps a runtime screen in the NeoForge config screen, tied to the mod currently returned by
 * CyanKeysNeoForgeMod.mod(), with the given parent screen as the one to return to.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import dev.brinonix.cyancore.api.screen.CyanScreen;

import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeScreens {
    private CyanKeysNeoForgeScreens() {
    }

    static Screen create(CyanScreen screen, Screen parent) {
        return new CyanKeysNeoForgeConfigScreen(screen, CyanKeysNeoForgeMod.mod(), parent);
    }
}
