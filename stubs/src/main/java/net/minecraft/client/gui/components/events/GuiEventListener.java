// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener: what a
// screen's focused element takes, key presses and typed characters.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    boolean keyPressed(int key);

    boolean charTyped(char character);
}
