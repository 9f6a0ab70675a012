/*
 * Starts the mod without a game client. It builds the runtime from generated metadata and
 * initializes a fresh mod with no saved settings loaded. The main method prints the mod id, loader
 * and game version taken from the runtime metadata.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import dev.brinonix.cyancore.platform.fabric.FabricCyanBootstrap;
import dev.brinonix.cyancore.platform.fabric.FabricCyanRuntime;
import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysFabric26Harness {

    private CyanKeysFabric26Harness() {
    }

    public static FabricCyanRuntime init() {
        FabricCyanRuntime runtime =
                (FabricCyanRuntime) FabricCyanBootstrap.fromGeneratedMetadata(CyanKeysFabric26Harness.class).buildRuntime();
        new CyanKeysMod().init(runtime);
        return runtime;
    }

    public static void main(String[] args) {
        FabricCyanRuntime runtime = init();
        System.out.println("Started " + runtime.modId()
                + " on " + runtime.metadata().loader()
                + " " + runtime.metadata().minecraftVersion());
    }
}
