// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata: a mod's version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

@FunctionalInterface
public interface ModMetadata {
    Version getVersion();
}
