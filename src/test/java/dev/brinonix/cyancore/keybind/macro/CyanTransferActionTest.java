/*
 * Exercises CyanTransferAction over two small in-memory inventories, a four-slot player and a
 * three-slot open container, with in-test inventory operations that move whole stacks into empty
 * slots. The action picks the source and target slots and calls moveStack on the context's
 * operations, while the tests read the resulting slot contents and result messages. JUnit makes a
 * new instance per test, so each test starts from the same slots.
 */
package dev.brinonix.cyancore.keybind.macro;

import dev.brinonix.cyancore.mc.inventory.CyanItemStack;
import dev.brinonix.cyancore.mc.inventory.CyanMutableInventory;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.CONTAINER;
import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ALL;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CyanTransferActionTest {
    /**
     * Player slots read dirt, stone, dirt, empty; the container reads stone, empty, empty.
     */
    private final Slots player = new Slots("dirt", "stone", "dirt", null);
    private final Slots container = new Slots("stone", null, null);

    @Test
    void itemFilterInAllModeMovesEveryMatchingStackIntoAnyFreeSlot() {
        // Mode 0 matches by item id: both dirt stacks, player slots 0 and 2, land in container
        // slots 1 and 2, the free ones after the stone in slot 0.
        CyanMacroResult result = transfer(0, List.of("dirt"), List.of(), ALL).perform(context(Optional.of(container)));
        assertEquals("Transferred 2 stack(s)", result.message());
        assertEquals(List.of("-", "stone", "-", "-"), player.ids());
        assertEquals(List.of("stone", "dirt", "dirt"), container.ids());
    }

    @Test
    void anyModeStopsAtTheFirstMoveAndHotbarModeUsesTheSelectedSlot() {
        // Under ANY only the first listed source, player slot 0, moves, into container slot 1; the
        // dirt in slot 2 stays.
        transfer(1, List.of(), List.of(0, 1, 2), ANY).perform(context(Optional.of(container)));
        assertEquals(List.of("-", "stone", "dirt", "-"), player.ids());
        // Mode 2 is given no slots; it moves player slot 1, the value of the OptionalInt in the
        // context, into the last free container slot 2.
        transfer(2, List.of(), List.of(), ANY).perform(context(Optional.of(container)));
        assertEquals(List.of("-", "-", "dirt", "-"), player.ids());
        assertEquals(List.of("stone", "dirt", "stone"), container.ids());
    }

    @Test
    void operationFailuresComeBack() {
        // The first expected text is the one the in-test moveStack returns when an inventory is
        // missing; CyanMacroContext.empty() carries neither a player inventory nor these
        // operations.
        assertEquals(CyanMacroResult.failure("Open a container first"),
                transfer(1, List.of(), List.of(0), ANY).perform(context(Optional.empty())));
        assertEquals(CyanMacroResult.failure("No player is available"),
                transfer(1, List.of(), List.of(0), ANY).perform(CyanMacroContext.empty()));
    }

    /**
     * Source is player slot 0 and target container index -1; the three strings, the empty target
     * slot list, NONE and false are the same in every test.
     */
    private static CyanTransferAction transfer(int mode, List<String> itemIds, List<Integer> sourceSlots, CyanSlotSelectionMode sourceMode) {
        return new CyanTransferAction(mode, itemIds, new CyanSlotReference(PLAYER, 0), new CyanSlotReference(CONTAINER, -1),
                "hopper", "player_inventory", "hopper", sourceSlots, sourceMode, List.of(), NONE, false);
    }

    private CyanMacroContext context(Optional<CyanMutableInventory> open) {
        // The player inventory is always present; the OptionalInt 1 is the slot the hotbar mode
        // moves from, as the second test shows.
        return new CyanMacroContext(Optional.of(player), open, Optional.empty(), Optional.empty(), OptionalInt.of(1))
                .withInventoryOperations(new Operations());
    }

    /** Moves whole stacks into empty slots only. */
    private static final class Operations implements CyanMacroInventoryOperations {
        @Override
        public CyanMacroResult moveStack(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to, int maxCount) {
            Optional<CyanMutableInventory> source = context.inventory(from.scope());
            Optional<CyanMutableInventory> target = context.inventory(to.scope());
            if (source.isEmpty() || target.isEmpty()) {
                return CyanMacroResult.failure("Open a container first");
            }
            // An empty source is skipped rather than failed.
            if (source.get().stackAt(from.index()).isEmpty()) {
                return CyanMacroResult.skipped("Source slot is empty");
            }
            // Any occupied target fails, whatever item it holds.
            if (!target.get().stackAt(to.index()).isEmpty()) {
                return CyanMacroResult.failure("Target slot contains a different item");
            }
            // Copying before clearing matters: clearing first would hand the target the empty
            // stack.
            target.get().setStack(to.index(), source.get().stackAt(from.index()));
            source.get().setStack(from.index(), CyanItemStack.empty());
            return CyanMacroResult.success("Moved");
        }

        @Override
        public CyanMacroResult swapStacks(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to) {
            // These tests reach only moveStack; the other operations return a failure.
            return CyanMacroResult.failure("unused");
        }

        @Override
        public CyanMacroResult dropStack(CyanMacroContext context, CyanSlotReference from) {
            return CyanMacroResult.failure("unused");
        }

        @Override
        public CyanMacroResult sendChatMessage(String message) {
            return CyanMacroResult.failure("unused");
        }

        @Override
        public CyanMacroResult runCommand(String command) {
            return CyanMacroResult.failure("unused");
        }
    }

    private static final class Slots implements CyanMutableInventory {
        private final CyanItemStack[] stacks;

        Slots(String... itemIds) {
            // A null id makes an empty slot; any other id a stack of one.
            stacks = Arrays.stream(itemIds)
                    .map(id -> id == null ? CyanItemStack.empty() : new CyanItemStack(id, 1, 64, Map.of()))
                    .toArray(CyanItemStack[]::new);
        }

        List<String> ids() {
            // Empty slots print as "-" so a whole inventory compares as one list.
            return Arrays.stream(stacks).map(stack -> stack.isEmpty() ? "-" : stack.itemId()).toList();
        }

        @Override
        public int size() {
            return stacks.length;
        }

        @Override
        public CyanItemStack stackAt(int slot) {
            // An index outside the array throws ArrayIndexOutOfBoundsException.
            return stacks[slot];
        }

        @Override
        public void setStack(int slot, CyanItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
