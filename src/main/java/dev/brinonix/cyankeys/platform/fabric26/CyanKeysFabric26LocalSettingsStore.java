/*
 * Keeps the mod's keybind settings as pretty-printed JSON in cyankeys/keybinds.json inside
 * Fabric's config directory. It converts them through the shared codec's DTO in both directions.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import com.google.gson.GsonBuilder;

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

    private static final com.google.gson.Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CyanKeysFabric26LocalSettingsStore() {
    }

    /**
     * A missing file, an I/O error, a runtime exception during parsing or decoding, or a null
     * result from the codec all give empty. Callers then keep their current settings.
     */
    static Optional<CyanKeysSettings> load() {
        Path path = path();
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            CyanKeybindSettingsCodec.SettingsDto dto =
                    GSON.fromJson(reader, CyanKeybindSettingsCodec.SettingsDto.class);
            dev.brinonix.cyancore.keybind.settings.CyanKeybindSettings settings =
                    CyanKeybindSettingsCodec.fromDto(dto);
            return settings == null ? Optional.empty() : Optional.of(CyanKeysSettings.fromShared(settings));
        } catch (RuntimeException | IOException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Creates the cyankeys directory first so the first save succeeds. Any I/O failure is
     * swallowed and never reaches the caller.
     */
    static void save(CyanKeysSettings settings) {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(CyanKeybindSettingsCodec.toDto(settings.toShared()), writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("cyankeys").resolve("keybinds.json");
    }
}
