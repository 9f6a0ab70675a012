// Stand-in for Minecraft's item stack (net.minecraft.world.item.ItemStack) under its intermediary
// name (1.21). A stack the game holds is read as an intermediary copy; one made here is stored as is.
package net.minecraft;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class class_1799 extends ItemStack {
    public static final class_1799 field_8037 = of(ItemStack.EMPTY);

    public class_1799(class_1792 item, int count) {
        this(item.item, count);
    }

    private class_1799(Item item, int count) {
        super(item, count);
    }

    static class_1799 of(ItemStack stack) {
        return stack instanceof class_1799 intermediary ? intermediary : new class_1799(stack.getItem(), stack.getCount());
    }

    public boolean method_7960() {
        return isEmpty();
    }

    public class_1792 method_7909() {
        return new class_1792(getItem());
    }

    /**
     * The stand-in stacks carry no components.
     */
    public class_9326 method_57380() {
        return new class_9326();
    }

    public int method_7947() {
        return getCount();
    }

    public int method_7914() {
        return getMaxStackSize();
    }

    public class_1799 method_7972() {
        return of(copy());
    }

    public void method_7939(int count) {
        setCount(count);
    }
}
