package dev.brinonix.cyancore.keybind.macro;

import java.util.List;

/**
 * Drops source stacks, chosen as for a transfer (mode 0 by item filter, 1 by slot, 2 the selected
 * hotbar slot): every one in ALL mode, otherwise the first that drops.
 */
public record CyanDropAction(
        int mode,
        List<String> itemIds,
        CyanSlotReference from,
        List<Integer> sourceSlots,
        CyanSlotSelectionMode sourceSlotMode
) implements CyanMacroAction {
    public CyanDropAction {
        itemIds = CyanMacroActions.copy(itemIds);
        sourceSlots = CyanMacroActions.copy(sourceSlots);
    }

    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        CyanMacroInventoryOperations operations = context.inventoryOperations().orElse(null);
        if (operations == null) {
            return CyanMacroActions.unavailable();
        }
        CyanMacroActions.Outcome outcome = new CyanMacroActions.Outcome();
        for (CyanSlotReference source : CyanMacroActions.sources(context, mode, itemIds, from, sourceSlots, sourceSlotMode)) {
            if (outcome.add(operations.dropStack(context, source)) && sourceSlotMode != CyanSlotSelectionMode.ALL) {
                break;
            }
        }
        return outcome.result("Dropped");
    }
}
