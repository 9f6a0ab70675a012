// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: a loaded mod and its metadata.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

@FunctionalInterface
public interface ModContainer {
    ModMetadata getMetadata();
}
