package dev.brinonix.cyancore.keybind.macro;

import java.util.List;

/**
 * Moves (or, with swapItems, swaps) stacks from source slots to target slots. mode: 0 by item
 * filter, 1 by slot, 2 the selected hotbar slot. In ALL mode every selected slot is used, in ANY
 * mode the first that works, and NONE (or no selection) means any slot of that inventory.
 */
public record CyanTransferAction(
        int mode,
        List<String> itemIds,
        CyanSlotReference from,
        CyanSlotReference to,
        String containerTypeId,
        String fromContainerTypeId,
        String toContainerTypeId,
        List<Integer> sourceSlots,
        CyanSlotSelectionMode sourceSlotMode,
        List<Integer> targetSlots,
        CyanSlotSelectionMode targetSlotMode,
        boolean swapItems
) implements CyanMacroAction {
    public CyanTransferAction {
        itemIds = CyanMacroActions.copy(itemIds);
        sourceSlots = CyanMacroActions.copy(sourceSlots);
        targetSlots = CyanMacroActions.copy(targetSlots);
    }

    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        CyanMacroInventoryOperations operations = context.inventoryOperations().orElse(null);
        if (operations == null) {
            return CyanMacroActions.unavailable();
        }
        List<CyanSlotReference> targets = CyanMacroActions.slots(context, to, targetSlots, targetSlotMode);
        CyanMacroActions.Outcome outcome = new CyanMacroActions.Outcome();
        for (CyanSlotReference source : CyanMacroActions.sources(context, mode, itemIds, from, sourceSlots, sourceSlotMode)) {
            boolean done = false;
            for (CyanSlotReference target : targets) {
                done |= outcome.add(swapItems
                        ? operations.swapStacks(context, source, target)
                        : operations.moveStack(context, source, target, Integer.MAX_VALUE));
                if (done && targetSlotMode != CyanSlotSelectionMode.ALL) {
                    break;
                }
            }
            if (done && sourceSlotMode != CyanSlotSelectionMode.ALL) {
                break;
            }
        }
        return outcome.result("Transferred");
    }
}
