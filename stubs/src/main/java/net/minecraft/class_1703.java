// Stand-in for Minecraft's menu (net.minecraft.world.inventory.AbstractContainerMenu) under its
// intermediary name (1.21): a view of a menu the game made, with its slots seen as intermediary slots.
// It does not extend the Mojang menu, since the chest and the player's menu are made as Mojang menus.
package net.minecraft;

import java.util.List;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class class_1703 {
    public final List<class_1735> field_7761;
    public final int field_7763;
    private final AbstractContainerMenu menu;

    class_1703(AbstractContainerMenu menu) {
        this.menu = menu;
        field_7763 = menu.containerId;
        field_7761 = IntStream.range(0, menu.slots.size()).mapToObj(index -> new class_1735(menu.slots.get(index), index)).toList();
    }

    public class_1799 method_34255() {
        return class_1799.of(menu.getCarried());
    }

    public OptionalInt method_37418(class_1263 container, int slot) {
        return menu.findSlot(container, slot);
    }
}
