// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own menu, always
// there, showing every player inventory slot.
package net.minecraft.world.inventory;

import java.util.stream.IntStream;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        addStandardInventorySlots(inventory);
        IntStream.range(36, 41).forEach(slot -> slots.add(new Slot(inventory, slot)));
    }
}
