// Stand-in for Minecraft's container screen (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen)
// under its intermediary name (1.21): the screen type of an open container, which the mod's clients
// test the open screen against.
package net.minecraft;

public abstract class class_465 extends class_437 {
    protected class_465(class_2561 title) {
        super(title);
    }
}
