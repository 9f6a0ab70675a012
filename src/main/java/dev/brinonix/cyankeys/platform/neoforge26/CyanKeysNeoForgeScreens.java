/*
 * Wraps a shared screen model in the NeoForge config screen, bound to the currently published mod
 * and the given parent.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import dev.brinonix.cyancore.api.screen.CyanScreen;

import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeScreens {
    private CyanKeysNeoForgeScreens() {
    }

    static Screen create(CyanScreen screen, Screen parent) {
        return new CyanKeysNeoForgeConfigScreen(screen, CyanKeysNeoForgeMod.mod(), parent);
    }
}
