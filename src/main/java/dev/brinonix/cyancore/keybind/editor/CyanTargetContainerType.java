package dev.brinonix.cyancore.keybind.editor;

/**
 * A container a transfer step can read from or write to. Unless configurable, columns times rows is its slot
 * count; a configurable type uses the step's own grid instead.
 */
public record CyanTargetContainerType(String id, String translationKey, boolean configurable, int columns, int rows,
                                      LayoutKind layoutKind) {
    /**
     * How the editor draws the container's slots.
     */
    public enum LayoutKind {
        PLAYER_INVENTORY,
        GENERIC_9_WIDE,
        HOPPER,
        DISPENSER,
        FURNACE,
        SINGLE_SLOT,
        CONFIGURABLE_GRID,
        CRAFTING_TABLE,
        LOOM,
        CARTOGRAPHY_TABLE,
        SMITHING_TABLE,
        STONECUTTER,
        GRINDSTONE,
        ENCHANTING_TABLE,
        ANVIL,
        BEACON,
        BREWING_STAND,
        MERCHANT,
        CRAFTER
    }
}
