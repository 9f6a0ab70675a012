package dev.brinonix.cyancore.api;

import dev.brinonix.cyancore.api.command.CyanCommands;
import dev.brinonix.cyancore.api.keybind.CyanKeybinds;
import dev.brinonix.cyancore.api.screen.CyanScreens;

/**
 * The services a runtime offers a mod: commands, feedback, keybinds, screens and tasks.
 */
public interface CyanRuntime {
    String modId();

    CyanModMetadata metadata();

    CyanCommands commands();

    CyanFeedback feedback();

    CyanKeybinds keybinds();

    CyanScreens screens();

    CyanTasks tasks();
}
