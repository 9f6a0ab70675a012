/*
 * Adds fabric-named accessors to DefaultCyanRuntime and keeps no state of its own. Each accessor
 * returns the same service instance as the matching memory accessor, so both names reach the same
 * registrations.
 */
package dev.brinonix.cyancore.platform.fabric;

import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.memory.MemoryCyanCommands;
import dev.brinonix.cyancore.platform.memory.MemoryCyanEvents;
import dev.brinonix.cyancore.platform.memory.MemoryCyanFeedback;
import dev.brinonix.cyancore.platform.memory.MemoryCyanKeybinds;
import dev.brinonix.cyancore.platform.memory.MemoryCyanScreens;
import dev.brinonix.cyancore.platform.metadata.CyanGeneratedMetadata;

/**
 * Runtime for Fabric and Quilt clients, whose fabricX views are the in-memory services.
 */
public final class FabricCyanRuntime extends DefaultCyanRuntime {
    public FabricCyanRuntime(CyanGeneratedMetadata metadata) {
        super(metadata);
    }

    /**
     * This is the same object as memoryCommands(), so commands the mod registered through
     * commands() show up here.
     */
    public MemoryCyanCommands fabricCommands() {
        return memoryCommands();
    }

    public MemoryCyanFeedback fabricFeedback() {
        return memoryFeedback();
    }

    public MemoryCyanKeybinds fabricKeybinds() {
        return memoryKeybinds();
    }

    public MemoryCyanScreens fabricScreens() {
        return memoryScreens();
    }

    public MemoryCyanEvents fabricEvents() {
        return memoryEvents();
    }
}
