// Stand-in for Minecraft's screen class under its intermediary name (1.21): a Mojang-named Screen.
package net.minecraft;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class class_437 extends Screen {
    protected class_437(Component title) {
        super(title);
    }
}
