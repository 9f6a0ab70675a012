// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (26.x): a key press, as a GLFW key code,
// scan code and modifier bits.
package net.minecraft.client.input;

public class KeyEvent {
    private final int key;
    private final int scancode;
    private final int modifiers;

    public KeyEvent(int key, int scancode, int modifiers) {
        this.key = key;
        this.scancode = scancode;
        this.modifiers = modifiers;
    }

    public int key() {
        return key;
    }

    public int scancode() {
        return scancode;
    }

    public int modifiers() {
        return modifiers;
    }
}
