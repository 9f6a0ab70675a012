/*
 * Bundles the optional game handles a macro action may use, meaning the inventories, the operation
 * sets and the hotbar slot. A shared all-empty instance serves when nothing is present, and the
 * with-methods add operation sets on top of an existing context.
 */
package dev.brinonix.cyancore.keybind.macro;

import dev.brinonix.cyancore.mc.inventory.CyanMutableInventory;

import java.util.Optional;
import java.util.OptionalInt;

/**
 * What a macro action can reach: the player inventory, the open container, the game operations
 * and the selected hotbar slot.
 */
public record CyanMacroContext(
        Optional<CyanMutableInventory> player,
        Optional<CyanMutableInventory> container,
        Optional<CyanMacroInventoryOperations> inventoryOperations,
        Optional<CyanMacroPlayerOperations> playerOperations,
        OptionalInt selectedHotbarSlot
) {
    /**
     * With every handle empty, each action that needs operations returns its no-player failure
     * instead of reaching the game.
     */
    private static final CyanMacroContext EMPTY = new CyanMacroContext(
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), OptionalInt.empty());

    public static CyanMacroContext empty() {
        return EMPTY;
    }

    /**
     * Optional.of rejects null, so a real operations object is needed; a new context is returned
     * and this one stays unchanged.
     */
    public CyanMacroContext withInventoryOperations(CyanMacroInventoryOperations operations) {
        return new CyanMacroContext(player, container, Optional.of(operations), playerOperations, selectedHotbarSlot);
    }

    public CyanMacroContext withPlayerOperations(CyanMacroPlayerOperations operations) {
        return new CyanMacroContext(player, container, inventoryOperations, Optional.of(operations), selectedHotbarSlot);
    }

    /**
     * Any scope but PLAYER, null included, gives the container.
     */
    public Optional<CyanMutableInventory> inventory(CyanInventoryScope scope) {
        return scope == CyanInventoryScope.PLAYER ? player : container;
    }
}
