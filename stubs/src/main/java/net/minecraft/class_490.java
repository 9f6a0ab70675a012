// Stand-in for Minecraft's inventory screen (net.minecraft.client.gui.screens.inventory.InventoryScreen)
// under its intermediary name (1.21): the player model drawing.
package net.minecraft;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

public class class_490 extends InventoryScreen {
    public static void method_2486(class_332 graphics, int x1, int y1, int x2, int y2, int scale, float yOffset, float mouseX, float mouseY, class_1309 entity) {
        renderEntityInInventoryFollowsMouse(graphics, x1, y1, x2, y2, scale, yOffset, mouseX, mouseY, (LivingEntity) entity);
    }
}
