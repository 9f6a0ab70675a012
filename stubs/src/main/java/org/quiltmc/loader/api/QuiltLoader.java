// Stand-in for Quilt Loader's org.quiltmc.loader.api.QuiltLoader: Quilt runs Fabric mods too, so it
// shares the Fabric Loader stand-in's mod list and config directory. It is there only when the console plays
// Quilt (the quilt_loader mod); elsewhere it fails as a missing class would.
package org.quiltmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class QuiltLoader {
    static {
        if (!FabricLoader.getInstance().isModLoaded("quilt_loader")) {
            throw new NoClassDefFoundError("org/quiltmc/loader/api/QuiltLoader");
        }
    }

    private QuiltLoader() {
    }

    public static boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
