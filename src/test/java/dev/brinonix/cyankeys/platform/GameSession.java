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
 * one per test class) and returns what the game prints for each batch of console lines; builds the
 * saved settings the tests start over.
 */
public final class GameSession {
    /**
     * Bindings c, t, r, y and h, one per trigger kind (r repeats 3 times), each sending its key as chat.
     */
    public static final String TRIGGER_BINDINGS = String.join(",", binding("c", "c", "click", 1, chat("c")),
            binding("t", "t", "toggle", 1, chat("t")), binding("r", "r", "repeat", 3, chat("r")),
            binding("y", "y", "toggle_repeat", 1, chat("y")), binding("h", "h", "hold_repeat", 1, chat("h")));
    /**
     * Presses of their keys: c held 2 ticks, t pressed twice, r once, y pressed and pressed again 2
     * ticks later, h held 2 ticks; the game must then have sent TRIGGERED.
     */
    public static final String[] TRIGGER_PRESSES = {"press c", "tick", "tick", "release c", "tick",
            "press t", "tick", "release t", "tick", "press t", "tick", "release t", "tick",
            "press r", "tick", "release r", "tick",
            "press y", "tick", "release y", "tick", "tick", "press y", "tick", "release y", "tick",
            "press h", "tick", "tick", "release h", "tick"};
    public static final String TRIGGERED = "[sent chat] c\n[sent chat] t\n" + "[sent chat] r\n".repeat(3)
            + "[sent chat] y\n".repeat(3) + "[sent chat] h\n".repeat(2);

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main game;

    private GameSession(String loader, String version) throws Exception {
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        game = Main.start(loader, version);
    }

    /**
     * Starts the game over the given saved settings, or over none when settings is null.
     */
    public static GameSession start(String loader, String version, String settings) throws Exception {
        Files.deleteIfExists(settingsFile());
        if (settings != null) {
            Files.createDirectories(settingsFile().getParent());
            Files.writeString(settingsFile(), settings);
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

    /**
     * Saved settings, enabled with the default menu and toggle keys, holding the given bindings.
     */
    public static String settings(String... bindings) {
        return "{\"enabled\":true,\"menuKey\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.grave.accent\"},"
                + "\"toggleKey\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.k\"},\"bindings\":[" + String.join(",", bindings) + "]}";
    }

    /**
     * A saved binding on key.keyboard.KEY; its titles and macro id are its id.
     */
    public static String binding(String id, String key, String trigger, int repeatCount, String actions) {
        return ("{\"id\":\"%s\",\"title\":\"%1$s\",\"key\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.%s\"},\"triggerKind\":\"%s\","
                + "\"repeatCount\":%d,\"enabled\":true,\"macroId\":\"%1$s\",\"macroTitle\":\"%1$s\",\"actions\":[%s]}")
                .formatted(id, key, trigger, repeatCount, actions);
    }

    /**
     * A send_chat step.
     */
    public static String chat(String message) {
        return "{\"type\":\"send_chat\",\"value\":{\"message\":\"" + message + "\"}}";
    }
}
