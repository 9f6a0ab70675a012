package dev.brinonix.cyancore.keybind.macro;

/**
 * The hand a swing action uses.
 */
public enum CyanPlayerHand {
    MAIN,
    OFF
}
