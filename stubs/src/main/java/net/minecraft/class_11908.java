// Stand-in for Minecraft's key press (net.minecraft.client.input.KeyEvent) under its intermediary
// name (1.21).
package net.minecraft;

import net.minecraft.client.input.KeyEvent;

public class class_11908 extends KeyEvent {
    public class_11908(int key, int scancode, int modifiers) {
        super(key, scancode, modifiers);
    }

    public int comp_4795() {
        return key();
    }

    public int comp_4797() {
        return modifiers();
    }
}
