// Stand-in for Minecraft's net.minecraft.client.gui.Gui: in 26.2 the open screen is reached here; it is
// the client's screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        minecraft.setScreen(screen);
    }

    public Screen screen() {
        return minecraft.screen;
    }
}
