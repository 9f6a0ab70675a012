// Stand-in for Quilt Loader's org.quiltmc.loader.api.QuiltLoader: Quilt runs Fabric mods too, so it
// shares the Fabric Loader stand-in's mod list and config directory.
package org.quiltmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class QuiltLoader {
    private QuiltLoader() {
    }

    public static boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
