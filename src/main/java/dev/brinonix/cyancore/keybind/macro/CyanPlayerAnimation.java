package dev.brinonix.cyancore.keybind.macro;

/**
 * Player poses a macro can set.
 */
public enum CyanPlayerAnimation {
    SNEAK,
    SPRINT,
    CRAWL,
    SWIM,
    FALL_FLY
}
