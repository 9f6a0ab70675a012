// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key constants and the state of
// the keyboard and mouse. The console presses and releases keys (GLFW key codes) and mouse buttons
// (0 = left) here; a press with no screen open also clicks the key mappings bound to it (an open
// screen takes the keys).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    /**
     * The held keys and mouse buttons, as "KEYSYM 75" or "MOUSE 0".
     */
    private static final Set<String> DOWN = new HashSet<>();

    public static boolean isKeyDown(Window window, int key) {
        return isKeyDown(window.handle(), key);
    }

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(Type.KEYSYM + " " + key);
    }

    public static void press(Type type, int code) {
        if (DOWN.add(type + " " + code) && Minecraft.getInstance().screen == null) {
            KeyMapping.click(type, code);
        }
    }

    public static void release(Type type, int code) {
        DOWN.remove(type + " " + code);
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }

    public static class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
