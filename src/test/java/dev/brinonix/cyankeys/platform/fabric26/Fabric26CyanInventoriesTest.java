/*
 * Checks the slot operations that Fabric26CyanInventories exposes on a newly built client. Each
 * test puts stacks in player slots, calls move, swap or drop through the operations taken from the
 * current macro context, and compares the returned message and the slot counts afterwards. The
 * context is fetched again on every call, so an opened chest menu is seen by the next operation.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.keybind.macro.CyanMacroInventoryOperations;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Click planning of the 26.1 inventories on the stand-in game: the clicks it sends and the messages it
 * gives back.
 */
class Fabric26CyanInventoriesTest {
    /**
     * Rebuilt before each test, so no slot contents or open menu carry over.
     */
    private Minecraft client;
    private Inventory inventory;

    @BeforeEach
    void freshClient() {
        client = new Minecraft();
        inventory = client.player.getInventory();
    }

    /**
     * Slot 0's 5 stone go to empty slot 8. Three of slot 1's 10 join them, making 8 and leaving 7.
     * Two of those go to empty slot 2, leaving 5. Slot 3's 60 fill slot 4 from 10 to 64, moving 54
     * and leaving 6.
     */
    @Test
    void moveFillsAnEmptySlotMergesAndPlacesPartsOneByOne() {
        give(0, "stone", 5);
        give(1, "stone", 10);
        give(3, "stone", 60);
        give(4, "stone", 10);
        assertEquals("Moved 5 item(s)", move(0, 8, Integer.MAX_VALUE));
        assertEquals("Merged 3 item(s)", move(1, 8, 3));
        assertEquals("Moved 2 item(s)", move(1, 2, 2));
        assertEquals("Merged 54 item(s)", move(3, 4, Integer.MAX_VALUE));
        assertEquals("0=0 8=8 1=5 2=2 3=6 4=64", counts(0, 8, 1, 2, 3, 4));
        // No stack may be left on the cursor after the clicks.
        assertTrue(client.player.containerMenu.getCarried().isEmpty());
    }

    @Test
    void moveRefusesWithAMessage() {
        give(0, "stone", 5);
        give(1, "dirt", 5);
        give(2, "stone", 64);
        // Each refusal below returns before any slot changes, which the counts check at the end
        // proves.
        assertEquals("Target slot contains a different item", move(0, 1, 64));
        assertEquals("Target stack is full", move(0, 2, 64));
        assertEquals("Source slot is empty", move(5, 6, 64));
        assertEquals("Source and target slots are the same", move(0, 0, 64));
        assertEquals("Source slot is out of range: 99", move(99, 6, 64));
        assertEquals("Target slot is out of range: 99", move(0, 99, 64));
        // A container slot with no container menu open is refused.
        assertEquals("Open a container first", operations().moveStack(context(), player(0), new CyanSlotReference(CyanInventoryScope.CONTAINER, 0), 64).message());
        assertEquals("0=5 1=5 2=64", counts(0, 1, 2));
    }

    @Test
    void swapExchangesDifferentItemsAndOtherwiseMoves() {
        give(0, "stone", 5);
        give(1, "dirt", 3);
        give(2, "dirt", 64);
        give(3, "dirt", 64);
        // Stone 5 and dirt 3 differ, so they trade places: slot 0 gets dirt 3 and slot 1 gets
        // stone 5. Slot 4 is empty, so the next swap moves the 5 instead. The two full dirt stacks
        // match, so that swap is refused.
        assertEquals("Swapped item(s)", swap(0, 1));
        assertEquals("Moved 5 item(s)", swap(1, 4));
        assertEquals("Target stack is full", swap(2, 3));
        assertEquals("0=3 1=0 4=5", counts(0, 1, 4));
        assertEquals("minecraft:dirt", BuiltInRegistries.ITEM.getKey(inventory.getItem(0).getItem()).toString());
    }

    @Test
    void openChestSlotsAreReachedThroughItsMenuAndDropThrowsTheStack() {
        // With 27 slots, container index 26 is the chest's last slot, reached through the chest
        // menu that was opened.
        SimpleContainer chest = new SimpleContainer(27);
        client.player.openMenu(new ChestMenu(1, inventory, chest));
        give(0, "stone", 5);
        CyanSlotReference chestSlot = new CyanSlotReference(CyanInventoryScope.CONTAINER, 26);
        assertEquals("Moved 5 item(s)", operations().moveStack(context(), player(0), chestSlot, 64).message());
        assertEquals(5, chest.getItem(26).getCount());
        assertEquals("Dropped item from slot 26", operations().dropStack(context(), chestSlot).message());
        // After the first drop the slot is empty, so a second drop reports that.
        assertEquals("Source slot is empty", operations().dropStack(context(), chestSlot).message());
        assertTrue(chest.getItem(26).isEmpty());
    }

    private void give(int slot, String item, int count) {
        // Replaces whatever the slot held; the item name is looked up in the default namespace.
        inventory.setItem(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(item)), count));
    }

    private CyanMacroContext context() {
        return Fabric26CyanInventories.currentContext(client);
    }

    private CyanMacroInventoryOperations operations() {
        // orElseThrow fails the test if the context offers no inventory operations.
        return context().inventoryOperations().orElseThrow();
    }

    private static CyanSlotReference player(int slot) {
        return new CyanSlotReference(CyanInventoryScope.PLAYER, slot);
    }

    private String move(int from, int to, int maxCount) {
        return operations().moveStack(context(), player(from), player(to), maxCount).message();
    }

    private String swap(int from, int to) {
        return operations().swapStacks(context(), player(from), player(to)).message();
    }

    /**
     * "slot=count" for each slot, in the order given.
     */
    private String counts(int... slots) {
        StringBuilder text = new StringBuilder();
        for (int slot : slots) {
            // The separator is added only once text is not empty, so none comes first. An empty
            // slot reads as count 0.
            text.append(text.isEmpty() ? "" : " ").append(slot).append('=').append(inventory.getItem(slot).getCount());
        }
        return text.toString();
    }
}
