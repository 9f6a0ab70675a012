/*
 * Builds a runtime from the generated platform metadata for this class, initialises a new
 * CyanKeysMod on it and returns that runtime; main runs init and prints the mod id, loader and
 * game version.
 */
package dev.brinonix.cyankeys.platform.neoforge;

import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.bootstrap.CyanPlatformBootstrap;
import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysNeoForgeHarness {
    private CyanKeysNeoForgeHarness() {
    }

    public static DefaultCyanRuntime init() {
        DefaultCyanRuntime runtime = CyanPlatformBootstrap.fromGeneratedMetadata(CyanKeysNeoForgeHarness.class)
                .buildRuntime();
        new CyanKeysMod().init(runtime);
        return runtime;
    }

    public static void main(String[] args) {
        DefaultCyanRuntime runtime = init();
        System.out.println("Started " + runtime.modId() + " on " + runtime.metadata().loader() + " " + runtime.metadata().minecraftVersion());
    }
}
