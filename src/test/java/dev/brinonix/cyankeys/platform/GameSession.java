package dev.brinonix.cyankeys.platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/**
 * Test helper: starts the stand-in game with the mod as the console does (one game per JVM, so
 * one per test class) and returns what the game prints for each batch of console lines.
 */
public final class GameSession {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main game;

    private GameSession(String loader, String version) throws Exception {
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        game = Main.start(loader, version);
    }

    /**
     * Starts the game; with fresh set, saved settings from an earlier run are removed first.
     */
    public static GameSession start(String loader, String version, boolean fresh) throws Exception {
        if (fresh) {
            Files.deleteIfExists(settingsFile());
        }
        return new GameSession(loader, version);
    }

    public static Path settingsFile() {
        return Path.of("config", "cyankeys", "keybinds.json");
    }

    public static String savedSettings() throws IOException {
        return Files.readString(settingsFile());
    }

    /**
     * Runs the lines in order and returns only what they printed.
     */
    public String run(String... lines) {
        output.reset();
        for (String line : lines) {
            game.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
