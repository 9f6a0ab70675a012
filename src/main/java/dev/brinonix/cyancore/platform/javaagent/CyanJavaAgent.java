package dev.brinonix.cyancore.platform.javaagent;

import dev.brinonix.cyancore.api.CyanMod;
import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.bootstrap.CyanPlatformBootstrap;

/**
 * Loads a mod outside a mod loader: builds its runtime from the generated metadata and initialises it.
 */
public final class CyanJavaAgent {
    private CyanJavaAgent() {
    }

    public static DefaultCyanRuntime load(CyanMod mod) {
        DefaultCyanRuntime runtime = CyanPlatformBootstrap.fromGeneratedMetadata(mod.getClass()).buildRuntime();
        mod.init(runtime);
        return runtime;
    }
}
