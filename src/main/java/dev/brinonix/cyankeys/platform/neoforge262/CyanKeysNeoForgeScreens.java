/*
 * Wraps a core screen in the NeoForge config screen, bound to the live mod from
 * CyanKeysNeoForgeMod.mod() and given the supplied parent.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

import dev.brinonix.cyancore.api.screen.CyanScreen;

import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeScreens {

    private CyanKeysNeoForgeScreens() {
    }

    static Screen create(CyanScreen screen, Screen parent) {
        return new CyanKeysNeoForgeConfigScreen(screen, CyanKeysNeoForgeMod.mod(), parent);
    }
}
