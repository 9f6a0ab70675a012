/*
 * Keeps macro keybind settings in cyankeys/keybinds.json under the Quilt config directory as
 * pretty-printed JSON. Both directions go through the shared settings DTO codec. load returns
 * empty when the file is missing, unreadable, malformed or decodes to null. save creates the
 * directory and writes the file, and silently ignores I/O failures, so callers never learn whether
 * the write worked.
 */
package dev.brinonix.cyankeys.platform.quilt;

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

import org.quiltmc.loader.api.QuiltLoader;

final class CyanKeysQuiltLocalSettingsStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CyanKeysQuiltLocalSettingsStore() {
    }

    static Optional<CyanKeysSettings> load() {
        Path path = path();
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            CyanKeybindSettingsCodec.SettingsDto dto = GSON.fromJson(reader, CyanKeybindSettingsCodec.SettingsDto.class);
            CyanKeybindSettings settings = CyanKeybindSettingsCodec.fromDto(dto);
            return settings == null ? Optional.empty() : Optional.of(CyanKeysSettings.fromShared(settings));
        } catch (RuntimeException | IOException ignored) {
            return Optional.empty();
        }
    }

    static void save(CyanKeysSettings settings) {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            // The default open options truncate an existing file, replacing the old settings in
            // full.
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(CyanKeybindSettingsCodec.toDto(settings.toShared()), writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return QuiltLoader.getConfigDir().resolve("cyankeys").resolve("keybinds.json");
    }
}
