// Stand-in for Minecraft's click type (net.minecraft.world.inventory.ClickType) under its
// intermediary name (1.21); an enum cannot extend its twin, so each constant names it.
package net.minecraft;

import net.minecraft.world.inventory.ClickType;

public enum class_1713 {
    field_7790(ClickType.PICKUP),
    field_7795(ClickType.THROW);

    final ClickType clickType;

    class_1713(ClickType clickType) {
        this.clickType = clickType;
    }
}
