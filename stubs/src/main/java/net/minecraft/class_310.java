// Stand-in for Minecraft's client class under its intermediary name (1.21): the same client as
// net.minecraft.client.Minecraft, so one game state serves both name families. Its parts are made
// as their intermediary classes, and the intermediary fields hold the same objects as the Mojang ones.
package net.minecraft;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class class_310 extends Minecraft {
    public class_746 field_1724;
    public class_636 field_1761;
    public class_437 field_1755;

    public static class_310 method_1551() {
        return (class_310) getInstance();
    }

    @Override
    protected Window createWindow() {
        Window window = super.createWindow();
        return new class_1041(window.handle(), window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    @Override
    protected Font createFont() {
        return new class_327();
    }

    @Override
    protected LocalPlayer createPlayer() {
        return field_1724 = new class_746();
    }

    @Override
    protected MultiPlayerGameMode createGameMode() {
        return field_1761 = new class_636();
    }

    /**
     * A screen of the Mojang family alone leaves no intermediary screen open.
     */
    @Override
    public void setScreen(Screen screen) {
        field_1755 = screen instanceof class_437 intermediary ? intermediary : null;
        super.setScreen(screen);
    }

    public void method_1507(class_437 screen) {
        setScreen(screen);
    }

    public boolean method_1493() {
        return isPaused();
    }

    public class_1041 method_22683() {
        return (class_1041) getWindow();
    }
}
