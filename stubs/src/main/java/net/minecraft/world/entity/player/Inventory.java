// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: the player's 41 slots (0-8
// hotbar, 9-35 main, 36-39 armor, 40 offhand) and the selected hotbar slot, read as the field
// `selected` (1.21) or through getSelectedSlot (26.x).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public int selected;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }
}
