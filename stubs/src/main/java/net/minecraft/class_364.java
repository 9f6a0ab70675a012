// Stand-in for Minecraft's screen element (net.minecraft.client.gui.components.events.GuiEventListener)
// under its intermediary name (1.21).
package net.minecraft;

import net.minecraft.client.gui.components.events.GuiEventListener;

public interface class_364 extends GuiEventListener {
}
