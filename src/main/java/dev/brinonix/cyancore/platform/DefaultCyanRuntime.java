/*
 * Holds the mod's metadata and one instance each of the in-memory command, feedback, keybind,
 * screen and event services, all created with the runtime. The CyanRuntime getters and the memoryX
 * getters return the same objects, so whatever a mod registers through the API is what the
 * platform later reads. tasks() only queues work; nothing runs until the platform calls tickTasks.
 */
package dev.brinonix.cyancore.platform;

import dev.brinonix.cyancore.api.CyanFeedback;
import dev.brinonix.cyancore.api.CyanModMetadata;
import dev.brinonix.cyancore.api.CyanRuntime;
import dev.brinonix.cyancore.api.CyanTasks;
import dev.brinonix.cyancore.api.command.CyanCommands;
import dev.brinonix.cyancore.api.keybind.CyanKeybinds;
import dev.brinonix.cyancore.api.screen.CyanScreens;
import dev.brinonix.cyancore.platform.memory.MemoryCyanCommands;
import dev.brinonix.cyancore.platform.memory.MemoryCyanEvents;
import dev.brinonix.cyancore.platform.memory.MemoryCyanFeedback;
import dev.brinonix.cyancore.platform.memory.MemoryCyanKeybinds;
import dev.brinonix.cyancore.platform.memory.MemoryCyanScreens;
import dev.brinonix.cyancore.platform.metadata.CyanGeneratedMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runtime whose services are in-memory registries and sinks that the platform reads and sets.
 */
public class DefaultCyanRuntime implements CyanRuntime {
    private final CyanGeneratedMetadata metadata;
    private final MemoryCyanCommands commands = new MemoryCyanCommands();
    private final MemoryCyanFeedback feedback = new MemoryCyanFeedback();
    private final MemoryCyanKeybinds keybinds = new MemoryCyanKeybinds();
    private final MemoryCyanScreens screens = new MemoryCyanScreens();
    private final MemoryCyanEvents events = new MemoryCyanEvents();
    /**
     * Not final, because tickTasks replaces the list on every call.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    public DefaultCyanRuntime(CyanGeneratedMetadata metadata) {
        this.metadata = Objects.requireNonNull(metadata, "metadata");
    }

    @Override
    public String modId() {
        return metadata.modId();
    }

    @Override
    public CyanModMetadata metadata() {
        return metadata;
    }

    @Override
    public CyanCommands commands() {
        return commands;
    }

    @Override
    public CyanFeedback feedback() {
        return feedback;
    }

    @Override
    public CyanKeybinds keybinds() {
        return keybinds;
    }

    @Override
    public CyanScreens screens() {
        return screens;
    }

    @Override
    public CyanTasks tasks() {
        // Each call returns a fresh lambda, but every one of them adds to whichever list is
        // current when a task is submitted. A null task is rejected at that moment, not later when
        // the tasks run.
        return task -> pendingTasks.add(Objects.requireNonNull(task, "task"));
    }

    public MemoryCyanCommands memoryCommands() {
        return commands;
    }

    public MemoryCyanFeedback memoryFeedback() {
        return feedback;
    }

    public MemoryCyanKeybinds memoryKeybinds() {
        return keybinds;
    }

    public MemoryCyanScreens memoryScreens() {
        return screens;
    }

    public MemoryCyanEvents memoryEvents() {
        return events;
    }

    /**
     * Runs the tasks submitted before this call, in order; a task submitted while they run waits
     * for the next call.
     */
    public void tickTasks() {
        // The new list is swapped in before the tasks run, so a task that submits another adds it
        // to the new list and this loop never sees it. If a task throws, the exception leaves this
        // method, and the tasks after it in due are neither run nor kept.
        List<Runnable> due = pendingTasks;
        pendingTasks = new ArrayList<>();
        due.forEach(Runnable::run);
    }
}
