// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: the config directory, config/ under the
// working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
