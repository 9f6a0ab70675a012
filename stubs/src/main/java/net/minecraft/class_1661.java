// Stand-in for Minecraft's player inventory (net.minecraft.world.entity.player.Inventory) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class class_1661 extends Inventory implements class_1263 {
    public class_1661(Player player) {
        super(player);
    }

    public int method_67532() {
        return getSelectedSlot();
    }
}
