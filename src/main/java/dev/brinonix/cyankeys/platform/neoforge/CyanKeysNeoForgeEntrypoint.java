/*
 * Picks the NeoForge adapter that matches the running game version and starts it. The version is
 * read by reflection from the game's shared constants. The chosen class is then loaded by name and
 * built with the mod event bus, so adapters for the other versions are never loaded.
 */
package dev.brinonix.cyankeys.platform.neoforge;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("cyankeys")
public final class CyanKeysNeoForgeEntrypoint {
    public CyanKeysNeoForgeEntrypoint(IEventBus modBus) {
        String version = minecraftVersion();
        // A name starting "26.2" or "26.1" picks the matching adapter; any other name, including
        // "unknown", falls through to the neoforge21 adapter.
        String adapterClass = version.startsWith("26.2")
                ? "dev.brinonix.cyankeys.platform.neoforge262.CyanKeysNeoForgeMod"
                : version.startsWith("26.1")
                ? "dev.brinonix.cyankeys.platform.neoforge26.CyanKeysNeoForgeMod"
                : "dev.brinonix.cyankeys.platform.neoforge21.CyanKeysNeoForgeMod";
        start(adapterClass, modBus);
    }

    private static void start(String className, IEventBus modBus) {
        try {
            Class<?> adapter = Class.forName(className);
            adapter.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to start NeoForge adapter " + className, exception);
        }
    }

    private static String minecraftVersion() {
        try {
            Class<?> sharedConstants = Class.forName("net.minecraft.SharedConstants");
            Object version = sharedConstants.getMethod("getCurrentVersion").invoke(null);
            Object name = version.getClass().getMethod("getName").invoke(version);
            return name == null ? "unknown" : name.toString();
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure gives "unknown", which sends startup to the fallback adapter.
            return "unknown";
        }
    }
}
