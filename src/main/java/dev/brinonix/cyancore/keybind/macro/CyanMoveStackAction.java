package dev.brinonix.cyancore.keybind.macro;

/**
 * Moves the whole stack in one slot to another.
 */
public record CyanMoveStackAction(CyanSlotReference from, CyanSlotReference to) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.inventoryOperations()
                .map(operations -> operations.moveStack(context, from, to, Integer.MAX_VALUE))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
