// Stand-in for Minecraft's player inventory (net.minecraft.world.entity.player.Inventory) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.world.entity.player.Inventory;

public class class_1661 extends Inventory implements class_1263 {
    public int method_67532() {
        return getSelectedSlot();
    }
}
