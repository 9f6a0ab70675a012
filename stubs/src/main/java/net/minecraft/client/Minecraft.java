// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, in a world from the start, with
// its player, game mode, options, window, font and open screen. The newest client is the instance.
// The world is on a server (see ClientPacketListener), where the game never pauses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Gui gui;
    public final Options options;
    public final Font font;
    private final Window window;

    public Minecraft() {
        instance = this;
        window = createWindow();
        options = new Options();
        font = createFont();
        gui = new Gui(this);
        player = createPlayer();
        gameMode = createGameMode();
    }

    public static Minecraft getInstance() {
        return instance == null ? new Minecraft() : instance;
    }

    protected Window createWindow() {
        return new Window(1L, 960, 540);
    }

    protected Font createFont() {
        return new Font();
    }

    protected LocalPlayer createPlayer() {
        return new LocalPlayer();
    }

    protected MultiPlayerGameMode createGameMode() {
        return new MultiPlayerGameMode();
    }

    public Window getWindow() {
        return window;
    }

    public boolean isPaused() {
        return false;
    }

    /**
     * Opens the screen (laid out to the window) or, with null, closes the open one.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
