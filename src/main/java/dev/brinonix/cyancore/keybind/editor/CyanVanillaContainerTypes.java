package dev.brinonix.cyancore.keybind.editor;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType.LayoutKind;

import java.util.List;

/**
 * The vanilla container types, shared by every platform.
 */
public final class CyanVanillaContainerTypes {
    private CyanVanillaContainerTypes() {
    }

    /**
     * player_inventory comes first (the PLAYER scope, slots 0 to 45) and single_chest second, the default
     * destination of a new step. Layouts that are not grids keep their slots in one row.
     */
    public static List<CyanTargetContainerType> build() {
        return List.of(
                type("player_inventory", 46, 1, LayoutKind.PLAYER_INVENTORY),
                type("single_chest", 9, 3, LayoutKind.GENERIC_9_WIDE),
                type("double_chest", 9, 6, LayoutKind.GENERIC_9_WIDE),
                type("shulker_box", 9, 3, LayoutKind.GENERIC_9_WIDE),
                type("hopper", 5, 1, LayoutKind.HOPPER),
                type("dropper", 3, 3, LayoutKind.DISPENSER),
                type("crafter", 10, 1, LayoutKind.CRAFTER),
                type("furnace", 3, 1, LayoutKind.FURNACE),
                type("blast_furnace", 3, 1, LayoutKind.FURNACE),
                type("smoker", 3, 1, LayoutKind.FURNACE),
                type("crafting_table", 10, 1, LayoutKind.CRAFTING_TABLE),
                type("loom", 4, 1, LayoutKind.LOOM),
                type("cartography_table", 3, 1, LayoutKind.CARTOGRAPHY_TABLE),
                type("smithing_table", 4, 1, LayoutKind.SMITHING_TABLE),
                type("stonecutter", 2, 1, LayoutKind.STONECUTTER),
                type("grindstone", 3, 1, LayoutKind.GRINDSTONE),
                type("enchanting_table", 2, 1, LayoutKind.ENCHANTING_TABLE),
                type("anvil", 3, 1, LayoutKind.ANVIL),
                type("beacon", 1, 1, LayoutKind.BEACON),
                type("brewing_stand", 5, 1, LayoutKind.BREWING_STAND),
                type("merchant", 3, 1, LayoutKind.MERCHANT),
                type("cauldron", 1, 1, LayoutKind.SINGLE_SLOT),
                // The custom grid's size is set per step; 9x3 matches the step's default grid.
                new CyanTargetContainerType("modded", "screen.cyankeys.container.modded", true, 9, 3,
                        LayoutKind.CONFIGURABLE_GRID));
    }

    private static CyanTargetContainerType type(String id, int columns, int rows, LayoutKind layoutKind) {
        return new CyanTargetContainerType(id, "screen.cyankeys.container." + id, false, columns, rows, layoutKind);
    }
}
