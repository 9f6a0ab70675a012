// Stand-in for Minecraft's container (net.minecraft.world.Container) under its intermediary name
// (1.21). A stack read here is seen as an intermediary stack.
package net.minecraft;

import net.minecraft.world.Container;

public interface class_1263 extends Container {
    default int method_5439() {
        return getContainerSize();
    }

    default class_1799 method_5438(int slot) {
        return class_1799.of(getItem(slot));
    }

    default void method_5447(int slot, class_1799 stack) {
        setItem(slot, stack);
    }

    default void method_5431() {
        setChanged();
    }
}
