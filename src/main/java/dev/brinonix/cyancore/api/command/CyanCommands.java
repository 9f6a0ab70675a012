package dev.brinonix.cyancore.api.command;

/**
 * Registry of client commands by name.
 */
public interface CyanCommands {
    void register(String name, CyanCommand command);
}
