// Stand-in for Minecraft's net.minecraft.world.item.Items: only AIR, the item of every empty stack and
// the item registry's default.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item(64);
}
