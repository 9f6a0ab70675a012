/*
 * Passes the slot as given to the player operations and returns their result; without them it
 * fails with the no-player message.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Selects a hotbar slot, 0 to 8.
 */
public record CyanSelectHotbarSlotAction(int slot) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.playerOperations()
                .map(operations -> operations.selectHotbarSlot(slot))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
