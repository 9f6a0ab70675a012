// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: the slots of an open
// menu and the stack carried on the cursor, changed by clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Adds the player's main inventory (9-35), then the hotbar (0-8), as vanilla menus do.
     */
    protected void addStandardInventorySlots(Container playerInventory) {
        IntStream.range(9, 36).forEach(slot -> slots.add(new Slot(playerInventory, slot)));
        IntStream.range(0, 9).forEach(slot -> slots.add(new Slot(playerInventory, slot)));
    }

    public ItemStack getCarried() {
        return carried;
    }

    public OptionalInt findSlot(Container container, int slot) {
        return IntStream.range(0, slots.size())
                .filter(index -> slots.get(index).container == container && slots.get(index).getContainerSlot() == slot)
                .findFirst();
    }

    /**
     * PICKUP with button 0 picks up, puts down, merges or swaps; with button 1 it puts one carried
     * item down. THROW drops one item (button 0) or the whole stack (button 1). Other slot ids do
     * nothing.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack stack = slot.getItem();
        if (clickType == ClickType.THROW) {
            if (carried.isEmpty() && !stack.isEmpty()) {
                int count = button == 0 ? 1 : stack.getCount();
                System.out.println("[drop] " + stack.copyWithCount(count));
                slot.set(stack.copyWithCount(stack.getCount() - count));
            }
            return;
        }
        boolean sameItem = !stack.isEmpty() && !carried.isEmpty() && ItemStack.isSameItemSameComponents(stack, carried);
        int room = sameItem ? stack.getMaxStackSize() - stack.getCount() : 0;
        if (button == 1) {
            if (!carried.isEmpty() && (stack.isEmpty() || room > 0)) {
                slot.set(stack.isEmpty() ? carried.copyWithCount(1) : stack.copyWithCount(stack.getCount() + 1));
                carried = carried.copyWithCount(carried.getCount() - 1);
            }
        } else if (sameItem) {
            int moved = Math.min(room, carried.getCount());
            slot.set(stack.copyWithCount(stack.getCount() + moved));
            carried = carried.copyWithCount(carried.getCount() - moved);
        } else {
            slot.set(carried);
            carried = stack;
        }
    }
}
