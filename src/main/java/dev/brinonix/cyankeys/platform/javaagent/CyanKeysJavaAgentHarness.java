/*
 * Starts the keybind mod outside a mod loader: init hands a new CyanKeysMod to CyanJavaAgent.load
 * and returns the runtime it builds, and main prints the mod id, loader and game version that the
 * runtime reports.
 */
package dev.brinonix.cyankeys.platform.javaagent;

import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.javaagent.CyanJavaAgent;
import dev.brinonix.cyankeys.CyanKeysMod;

public final class CyanKeysJavaAgentHarness {
    private CyanKeysJavaAgentHarness() {
    }

    public static DefaultCyanRuntime init() {
        return CyanJavaAgent.load(new CyanKeysMod());
    }

    public static void main(String[] args) {
        DefaultCyanRuntime runtime = init();
        System.out.println("Started " + runtime.modId() + " on " + runtime.metadata().loader() + " " + runtime.metadata().minecraftVersion());
    }
}
