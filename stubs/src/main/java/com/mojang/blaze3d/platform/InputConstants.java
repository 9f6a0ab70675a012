// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key constants and the state of
// the keyboard. The console presses and releases keys (GLFW key codes) here; a press with no screen
// open also clicks the key mappings bound to it (an open screen takes the keys).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    private static final Set<Integer> DOWN = new HashSet<>();

    public static boolean isKeyDown(Window window, int key) {
        return isKeyDown(window.handle(), key);
    }

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    public static void press(int key) {
        if (DOWN.add(key) && Minecraft.getInstance().screen == null) {
            KeyMapping.click(key);
        }
    }

    public static void release(int key) {
        DOWN.remove(key);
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
