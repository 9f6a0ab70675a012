/*
 * Persists CyanKeys settings as pretty-printed JSON in cyankeys/keybinds.json under the loader's
 * config directory, converting through the shared settings DTO codec in both directions. load
 * returns empty when the file is absent, unreadable, malformed or decodes to null, so callers keep
 * their current settings. save creates the folder as needed, writes the file, and ignores I/O
 * failures.
 */
package dev.brinonix.cyankeys.platform.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.brinonix.cyancore.keybind.settings.CyanKeybindSettings;
import dev.brinonix.cyancore.keybind.settings.CyanKeybindSettingsCodec;
import dev.brinonix.cyankeys.CyanKeysSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

public final class CyanKeysLocalSettingsStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CyanKeysLocalSettingsStore() {
    }

    static Optional<CyanKeysSettings> load() {
        Path path = path();
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            CyanKeybindSettingsCodec.SettingsDto dto = GSON.fromJson(reader, CyanKeybindSettingsCodec.SettingsDto.class);
            CyanKeybindSettings settings = CyanKeybindSettingsCodec.fromDto(dto);
            // A null result from the codec is treated the same as a missing file.
            return settings == null ? Optional.empty() : Optional.of(CyanKeysSettings.fromShared(settings));
        } catch (RuntimeException | IOException ignored) {
            return Optional.empty();
        }
    }

    public static void save(CyanKeysSettings settings) {
        Path path = path();
        try {
            // Creates the cyankeys folder on the first save; a folder that already exists is not
            // an error.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(CyanKeybindSettingsCodec.toDto(settings.toShared()), writer);
            }
        } catch (IOException ignored) {
            // Saving is best-effort; write failures are ignored.
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("cyankeys").resolve("keybinds.json");
    }
}
