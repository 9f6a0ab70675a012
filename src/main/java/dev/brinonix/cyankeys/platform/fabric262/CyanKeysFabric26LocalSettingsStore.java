/*
 * Reads and writes key binding settings as pretty-printed JSON under the Fabric config directory,
 * going through the shared codec's DTO in both directions. Loading gives an empty result when the
 * file is missing, fails to read or parse, or decodes to null, so callers fall back to defaults.
 */
package dev.brinonix.cyankeys.platform.fabric262;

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

final class CyanKeysFabric26LocalSettingsStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CyanKeysFabric26LocalSettingsStore() {}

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
            // Creates the cyankeys folder first, since the buffered writer does not create missing
            // parent directories.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(CyanKeybindSettingsCodec.toDto(settings.toShared()), writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        // Resolved again on each call from Fabric's config directory, giving
        // cyankeys/keybinds.json.
        return FabricLoader.getInstance().getConfigDir().resolve("cyankeys").resolve("keybinds.json");
    }
}
