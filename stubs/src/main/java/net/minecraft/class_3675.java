// Stand-in for Minecraft's input state (com.mojang.blaze3d.platform.InputConstants) under its
// intermediary name (1.21).
package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

public class class_3675 extends InputConstants {
    public static boolean method_15987(class_1041 window, int key) {
        return isKeyDown(window, key);
    }

    /**
     * The input kinds; an enum cannot extend its twin InputConstants.Type, so each constant names it.
     */
    public enum class_307 {
        field_1668(Type.KEYSYM),
        field_1672(Type.MOUSE);

        final Type type;

        class_307(Type type) {
            this.type = type;
        }
    }
}
