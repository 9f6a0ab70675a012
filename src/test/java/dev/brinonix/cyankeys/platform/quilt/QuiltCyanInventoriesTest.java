/*
 * Runs QuiltCyanInventories' move, swap and drop operations inside one running Quilt game and
 * checks both the result each call returns and the slots afterwards. Each test fills its player
 * slots with the session's give command, then calls an operation through operations(). Every
 * helper takes a new macro context from the current client on each call. Counts and item ids are
 * read back through that same context, so the assertions see the inventory as it stands after the
 * operation.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.keybind.macro.CyanMacroInventoryOperations;
import dev.brinonix.cyancore.keybind.macro.CyanMacroResult;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.mc.inventory.CyanItemStack;
import dev.brinonix.cyankeys.platform.GameSession;

import net.minecraft.class_1713;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.CONTAINER;
import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The slot clicks QuiltCyanInventories plans on the live game (intermediary names), and the
 * messages of the moves it refuses. Each test uses its own player slots.
 */
class QuiltCyanInventoriesTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("quilt", "1.21.11", null);
    }

    @Test
    void moveTakesAllOrOneByOneAndPutsTheRestBack() {
        // Slots 0 and 1 get 20 stone each and slot 8 gets 50; stone stacks to 64.
        session.run("give 0 minecraft:stone 20", "give 1 minecraft:stone 20", "give 8 minecraft:stone 50");
        // Eight of slot 1's twenty go to the empty slot 2, which leaves 12 behind.
        assertEquals(CyanMacroResult.success("Moved 8 item(s)"), operations().moveStack(context(), slot(PLAYER, 1), slot(PLAYER, 2), 8));
        // Integer.MAX_VALUE asks for the whole stack, but slot 8 has room for only 14 (64 - 50),
        // so 14 merge and 6 stay in slot 0; the message says Merged when the target held the same
        // item and Moved when it was empty.
        assertEquals(CyanMacroResult.success("Merged 14 item(s)"), operations().moveStack(context(), slot(PLAYER, 0), slot(PLAYER, 8), Integer.MAX_VALUE));
        assertEquals("6 12 8 64", stack(PLAYER, 0) + " " + stack(PLAYER, 1) + " " + stack(PLAYER, 2) + " " + stack(PLAYER, 8));
    }

    @Test
    void swapExchangesADifferentItemAndMovesIntoAnEmptySlot() {
        // Slot 3 gets 5 stone and slot 4 gets 3 dirt.
        session.run("give 3 minecraft:stone 5", "give 4 minecraft:dirt 3");
        assertEquals(CyanMacroResult.success("Swapped item(s)"), operations().swapStacks(context(), slot(PLAYER, 3), slot(PLAYER, 4)));
        // Swapping with the empty slot 5 is reported as a move of the 5 stone that slot 4 now
        // holds.
        assertEquals(CyanMacroResult.success("Moved 5 item(s)"), operations().swapStacks(context(), slot(PLAYER, 4), slot(PLAYER, 5)));
        assertEquals("3 minecraft:dirt, empty, 5 minecraft:stone", item(3) + ", " + item(4) + ", " + item(5));
    }

    @Test
    void refusedMovesAreReported() {
        // Slot 13 is never filled, so it is the empty source below.
        session.run("give 9 minecraft:stone 1", "give 10 minecraft:dirt 1", "give 11 minecraft:stone 64", "give 12 minecraft:stone 1");
        CyanMacroInventoryOperations operations = operations();
        CyanMacroContext context = context();
        assertEquals(CyanMacroResult.skipped("Source and target slots are the same"), operations.moveStack(context, slot(PLAYER, 9), slot(PLAYER, 9), 1));
        assertEquals(CyanMacroResult.skipped("Source slot is empty"), operations.moveStack(context, slot(PLAYER, 13), slot(PLAYER, 9), 1));
        // An index out of range is a failure, while the same-slot and empty-source cases above are
        // only skipped.
        assertEquals(CyanMacroResult.failure("Source slot is out of range: -1"), operations.dropStack(context, slot(PLAYER, -1)));
        assertEquals(CyanMacroResult.failure("Target slot is out of range: 99"), operations.moveStack(context, slot(PLAYER, 9), slot(PLAYER, 99), 1));
        assertEquals(CyanMacroResult.failure("Target slot contains a different item"), operations.moveStack(context, slot(PLAYER, 9), slot(PLAYER, 10), 1));
        // One stone cannot go into the full 64 stack, and a swap of the same two stacks fails the
        // same way because the items match.
        assertEquals(CyanMacroResult.failure("Target stack is full"), operations.moveStack(context, slot(PLAYER, 12), slot(PLAYER, 11), 1));
        assertEquals(CyanMacroResult.failure("Target stack is full"), operations.swapStacks(context, slot(PLAYER, 12), slot(PLAYER, 11)));
        // Picks slot 9's stone up onto the cursor, so the next operation sees a held stack.
        clickPlayerSlot(9);
        assertEquals(CyanMacroResult.failure("Cursor stack must be empty before running an inventory macro"),
                operations.moveStack(context(), slot(PLAYER, 10), slot(PLAYER, 13), 1));
        // A second click puts the stone back into slot 9.
        clickPlayerSlot(9);
        // The counts are the ones given, so none of the refused operations moved an item.
        assertEquals("1 1 64 1", stack(PLAYER, 9) + " " + stack(PLAYER, 10) + " " + stack(PLAYER, 11) + " " + stack(PLAYER, 12));
    }

    @Test
    void containerSlotsLeaveOutThePlayersAndDropThrowsTheWholeStack() {
        session.run("give 14 minecraft:diamond 2");
        // No chest is open yet, so the container scope is refused.
        assertEquals(CyanMacroResult.failure("Open a container first"), operations().moveStack(context(), slot(PLAYER, 14), slot(CONTAINER, 0), 1));
        session.run("chest");
        // 64 are asked for but only the 2 diamonds exist, so both go to the chest's last slot.
        assertEquals(CyanMacroResult.success("Moved 2 item(s)"), operations().moveStack(context(), slot(PLAYER, 14), slot(CONTAINER, 26), 64));
        // Index 27 is out of range, so container indices cover only the chest's 27 slots (0 to 26)
        // and not the player slots that the chest menu also holds.
        assertEquals(CyanMacroResult.failure("Target slot is out of range: 27"), operations().moveStack(context(), slot(CONTAINER, 26), slot(CONTAINER, 27), 1));
        assertEquals(CyanMacroResult.success("Dropped item from slot 26"), operations().dropStack(context(), slot(CONTAINER, 26)));
        // The drop threw both diamonds, not one, so the slot now counts 0.
        assertEquals(0, stack(CONTAINER, 26));
    }

    /**
     * A new context is taken on every call instead of being kept.
     */
    private static CyanMacroContext context() {
        return QuiltCyanInventories.currentContext(class_310.method_1551());
    }

    private static CyanMacroInventoryOperations operations() {
        // orElseThrow fails the test when the context offers no inventory operations.
        return context().inventoryOperations().orElseThrow();
    }

    private static CyanSlotReference slot(CyanInventoryScope scope, int index) {
        return new CyanSlotReference(scope, index);
    }

    private static int stack(CyanInventoryScope scope, int index) {
        // An empty slot counts 0, which the container test's last assertion relies on.
        return context().inventory(scope).orElseThrow().stackAt(index).count();
    }

    private static String item(int index) {
        CyanItemStack stack = context().inventory(PLAYER).orElseThrow().stackAt(index);
        return stack.isEmpty() ? "empty" : stack.count() + " " + stack.itemId();
    }

    /**
     * A left click on a player slot of the open menu, as the player would make it.
     */
    private static void clickPlayerSlot(int index) {
        class_310 client = class_310.method_1551();
        var menu = client.field_1724.field_7512;
        // method_37418 turns the player inventory index into the menu's slot number through
        // findSlot, and getAsInt throws NoSuchElementException if the menu has no such slot;
        // button 0 is the left button.
        client.field_1761.method_2906(menu.field_7763, menu.method_37418(client.field_1724.method_31548(), index).getAsInt(), 0,
                class_1713.field_7790, client.field_1724);
    }
}
