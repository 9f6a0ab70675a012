package dev.brinonix.cyancore.keybind.macro;

/**
 * The inventory a slot reference points into.
 */
public enum CyanInventoryScope {
    PLAYER,
    CONTAINER
}
