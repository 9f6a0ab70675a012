// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window's handle (getWindow in
// 1.21, handle in 26.x) and its size in GUI pixels.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(long handle, int guiScaledWidth, int guiScaledHeight) {
        this.handle = handle;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long handle() {
        return handle;
    }

    public long getWindow() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
