// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerInput (26.x), ClickType's new name.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    THROW
}
