/*
 * Reads the metadata the same way as its parent, but builds a FabricCyanRuntime.
 */
package dev.brinonix.cyancore.platform.fabric;

import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.bootstrap.CyanPlatformBootstrap;
import dev.brinonix.cyancore.platform.metadata.CyanGeneratedMetadata;

/**
 * Bootstrap that builds a FabricCyanRuntime.
 */
public final class FabricCyanBootstrap extends CyanPlatformBootstrap {
    private FabricCyanBootstrap(CyanGeneratedMetadata metadata) {
        super(metadata);
    }

    /**
     * This static method hides the parent's, so it returns this subclass and buildRuntime reaches
     * the Fabric override.
     */
    public static FabricCyanBootstrap fromGeneratedMetadata(Class<?> anchor) {
        return new FabricCyanBootstrap(readMetadata(anchor));
    }

    /**
     * The runtime is a FabricCyanRuntime; callers cast it.
     */
    @Override
    public DefaultCyanRuntime buildRuntime() {
        return new FabricCyanRuntime(metadata());
    }
}
