package dev.brinonix.cyancore.keybind.macro;

/**
 * The player's main-hand option.
 */
public enum CyanPlayerMainHand {
    LEFT,
    RIGHT
}
