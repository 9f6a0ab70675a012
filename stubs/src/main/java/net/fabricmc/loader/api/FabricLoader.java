// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the loaded mods (the console
// adds them, "minecraft" with the game version) and the config directory, config/ under the
// working directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /**
     * Mod id to version.
     */
    private final Map<String, String> mods = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void addMod(String id, String version) {
        mods.put(id, version);
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    /**
     * The container gives the metadata, which gives the version as added.
     */
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id)).map(version -> () -> () -> () -> version);
    }
}
