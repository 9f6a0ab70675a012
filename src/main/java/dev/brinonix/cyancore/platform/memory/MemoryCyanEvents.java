package dev.brinonix.cyancore.platform.memory;

/**
 * Client events the platform fires into the runtime.
 */
public final class MemoryCyanEvents {
    /**
     * Nothing in this project listens for the client tick, so there is no one to notify.
     */
    public void fireClientTick(Object client) {
    }
}
