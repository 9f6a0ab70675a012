// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a chest's slots, then the
// player's; the console opens one with its `chest` command.
package net.minecraft.world.inventory;

import java.util.stream.IntStream;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        IntStream.range(0, container.getContainerSize()).forEach(slot -> slots.add(new Slot(container, slot)));
        addStandardInventorySlots(playerInventory);
    }
}
