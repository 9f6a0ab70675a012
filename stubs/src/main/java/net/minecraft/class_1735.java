// Stand-in for Minecraft's slot (net.minecraft.world.inventory.Slot) under its intermediary name
// (1.21): the same container slot as a menu's slot, with its index in that menu.
package net.minecraft;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public class class_1735 extends Slot {
    public final Container field_7871;
    public final int field_7874;

    class_1735(Slot slot, int index) {
        super(slot.container, slot.getContainerSlot());
        field_7871 = slot.container;
        field_7874 = index;
    }

    public class_1799 method_7677() {
        return class_1799.of(getItem());
    }

    public void method_7673(class_1799 stack) {
        set(stack);
    }

    public void method_7668() {
        setChanged();
    }
}
