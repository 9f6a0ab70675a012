package dev.brinonix.cyancore.api;

/**
 * Queue of tasks run on the next client tick.
 */
public interface CyanTasks {
    void submit(Runnable task);
}
