/*
 * Builds a runtime from generated metadata and runs a fresh CyanKeysMod init on it, with no
 * feedback sinks, saved settings, screens or key polling. main prints the mod id, loader and
 * Minecraft version taken from that runtime's metadata.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.platform.fabric.FabricCyanBootstrap;
import dev.brinonix.cyancore.platform.fabric.FabricCyanRuntime;
import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysQuiltHarness {
    private CyanKeysQuiltHarness() {
    }

    public static FabricCyanRuntime init() {
        FabricCyanRuntime runtime = (FabricCyanRuntime) FabricCyanBootstrap.fromGeneratedMetadata(CyanKeysQuiltHarness.class).buildRuntime();
        new CyanKeysMod().init(runtime);
        return runtime;
    }

    public static void main(String[] args) {
        FabricCyanRuntime runtime = init();
        System.out.println("Started " + runtime.modId() + " on " + runtime.metadata().loader() + " " + runtime.metadata().minecraftVersion());
    }
}
