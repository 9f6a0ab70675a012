package dev.brinonix.cyancore.keybind.macro;

/**
 * A slot by inventory and index.
 */
public record CyanSlotReference(CyanInventoryScope scope, int index) {
}
