/*
 * Reads the generated metadata through the class loader of an anchor class and keeps it, so that
 * buildRuntime can make a DefaultCyanRuntime from it. Subclasses call readMetadata and metadata()
 * from their own factories and override buildRuntime to return a platform runtime.
 */
package dev.brinonix.cyancore.platform.bootstrap;

import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.metadata.CyanGeneratedMetadata;
import dev.brinonix.cyancore.platform.metadata.PropertiesCyanGeneratedMetadata;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Builds a runtime from the generated metadata found through an anchor class's loader.
 */
public class CyanPlatformBootstrap {
    private final CyanGeneratedMetadata metadata;

    protected CyanPlatformBootstrap(CyanGeneratedMetadata metadata) {
        this.metadata = metadata;
    }

    public static CyanPlatformBootstrap fromGeneratedMetadata(Class<?> anchor) {
        return new CyanPlatformBootstrap(readMetadata(anchor));
    }

    /**
     * Reads the default metadata resource; a read error is rethrown unchecked.
     */
    protected static CyanGeneratedMetadata readMetadata(Class<?> anchor) {
        try {
            return PropertiesCyanGeneratedMetadata.fromClasspath(anchor.getClassLoader());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read cyancore generated metadata", e);
        }
    }

    protected CyanGeneratedMetadata metadata() {
        return metadata;
    }

    public DefaultCyanRuntime buildRuntime() {
        // Each call builds a new runtime with its own fresh services; only the metadata is shared
        // between them.
        return new DefaultCyanRuntime(metadata);
    }
}
