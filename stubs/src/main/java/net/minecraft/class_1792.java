// Stand-in for Minecraft's item (net.minecraft.world.item.Item) under its intermediary name (1.21): a
// view of a registered item. It does not extend Item, since an item is known by its identity and the
// registry's items are made as Mojang items.
package net.minecraft;

import net.minecraft.world.item.Item;

public final class class_1792 {
    final Item item;

    class_1792(Item item) {
        this.item = item;
    }

    public class_1799 method_7854() {
        return class_1799.of(item.getDefaultInstance());
    }
}
