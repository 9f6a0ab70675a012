// Stand-in for Minecraft's window (com.mojang.blaze3d.platform.Window) under its intermediary name
// (1.21).
package net.minecraft;

import com.mojang.blaze3d.platform.Window;

public class class_1041 extends Window {
    public class_1041(long handle, int guiScaledWidth, int guiScaledHeight) {
        super(handle, guiScaledWidth, guiScaledHeight);
    }

    public long method_4490() {
        return handle();
    }
}
