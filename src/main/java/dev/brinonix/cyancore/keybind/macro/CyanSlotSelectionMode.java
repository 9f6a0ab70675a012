package dev.brinonix.cyancore.keybind.macro;

/**
 * How selected slots are used: the first one that works, all of them, or none selected (any slot).
 */
public enum CyanSlotSelectionMode {
    ANY,
    ALL,
    NONE
}
