package dev.brinonix.cyancore.keybind.macro;

import dev.brinonix.cyancore.mc.inventory.CyanItemStack;
import dev.brinonix.cyancore.mc.inventory.CyanMutableInventory;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

/**
 * Steps the action records share: list copies, slot selection and combining operation results.
 */
final class CyanMacroActions {
    private CyanMacroActions() {
    }

    /**
     * Copies a caller's list, which may be null or still edited.
     */
    static <T> List<T> copy(List<T> list) {
        return list == null ? List.of() : List.copyOf(list);
    }

    static CyanMacroResult unavailable() {
        return CyanMacroResult.failure("No player is available");
    }

    /**
     * Source slots by reference mode: 0 each slot holding an item of the filter (any item when it
     * is empty), 2 the selected hotbar slot, any other value the selected slots.
     */
    static List<CyanSlotReference> sources(CyanMacroContext context, int mode, List<String> itemIds,
                                           CyanSlotReference from, List<Integer> slots, CyanSlotSelectionMode slotMode) {
        if (mode == 2) {
            return List.of(new CyanSlotReference(CyanInventoryScope.PLAYER, context.selectedHotbarSlot().orElse(-1)));
        }
        if (mode != 0) {
            return slots(context, from, slots, slotMode);
        }
        Optional<CyanMutableInventory> inventory = context.inventory(from.scope());
        if (inventory.isEmpty()) {
            return List.of(from);
        }
        return IntStream.range(0, inventory.get().size())
                .filter(slot -> matches(inventory.get().stackAt(slot), itemIds))
                .mapToObj(slot -> new CyanSlotReference(from.scope(), slot))
                .toList();
    }

    /**
     * The selected slots, or every slot of the inventory when none is selected. A missing
     * inventory gives the fallback alone, so the operation reports it.
     */
    static List<CyanSlotReference> slots(CyanMacroContext context, CyanSlotReference fallback, List<Integer> slots,
                                         CyanSlotSelectionMode mode) {
        if (mode != CyanSlotSelectionMode.NONE && !slots.isEmpty()) {
            return slots.stream().map(slot -> new CyanSlotReference(fallback.scope(), slot)).toList();
        }
        return context.inventory(fallback.scope())
                .map(inventory -> IntStream.range(0, inventory.size())
                        .mapToObj(slot -> new CyanSlotReference(fallback.scope(), slot))
                        .toList())
                .orElse(List.of(fallback));
    }

    private static boolean matches(CyanItemStack stack, List<String> itemIds) {
        return stack != null && !stack.isEmpty() && (itemIds.isEmpty() || itemIds.contains(stack.itemId()));
    }

    /**
     * Combines one action's operation results: a success when any operation was done, otherwise
     * the first failure, otherwise the last skip.
     */
    static final class Outcome {
        private int done;
        private CyanMacroResult failure;
        private CyanMacroResult skip = CyanMacroResult.skipped("No matching slot");

        /**
         * Records a result and tells whether its operation was done.
         */
        boolean add(CyanMacroResult result) {
            if (!result.success()) {
                failure = failure == null ? result : failure;
                return false;
            }
            if (result.skipped()) {
                skip = result;
                return false;
            }
            done++;
            return true;
        }

        CyanMacroResult result(String verb) {
            if (done > 0) {
                return CyanMacroResult.success(verb + " " + done + " stack(s)");
            }
            return failure != null ? failure : skip;
        }
    }
}
