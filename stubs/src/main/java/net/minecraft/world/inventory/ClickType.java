// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (1.21): the kinds of container
// click the mod sends.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    THROW
}
