/*
 * Stores keybind settings as pretty-printed UTF-8 JSON in cyankeys/keybinds.json under the
 * loader's config directory. Loading reads the JSON into the shared codec's DTO, converts that to
 * shared settings and then to mod settings. Saving runs the same path in reverse.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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
            // Creates the cyankeys folder on the first save; write errors are dropped without any
            // message.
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
