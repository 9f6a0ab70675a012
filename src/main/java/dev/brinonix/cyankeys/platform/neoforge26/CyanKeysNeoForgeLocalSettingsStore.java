/*
 * Reads and writes the keybind settings as pretty-printed JSON at cyankeys/keybinds.json under the
 * loader's config directory. Data passes through the shared codec's DTO in both directions, so the
 * file uses the shared settings shape. Both methods resolve the same path helper and swallow every
 * failure, so a missing or malformed file yields no settings and a failed write is silently
 * dropped.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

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

import net.neoforged.fml.loading.FMLPaths;

final class CyanKeysNeoForgeLocalSettingsStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CyanKeysNeoForgeLocalSettingsStore() {
    }

    /**
     * Returns empty in four cases: the path is not a regular file, reading or parsing throws,
     * conversion throws, or the codec yields null. In every one of these the caller keeps its
     * current settings.
     */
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
            // The cyankeys folder is created first, so the first save on a fresh install does not
            // fail for lack of a parent directory.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(CyanKeybindSettingsCodec.toDto(settings.toShared()), writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("cyankeys").resolve("keybinds.json");
    }
}
