package dev.brinonix.cyancore.platform.memory;

import dev.brinonix.cyancore.api.command.CyanCommand;
import dev.brinonix.cyancore.api.command.CyanCommands;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Commands kept by name in registration order, for the platform to hand to its dispatcher.
 */
public final class MemoryCyanCommands implements CyanCommands {
    private final Map<String, CyanCommand> commands = new LinkedHashMap<>();

    @Override
    public void register(String name, CyanCommand command) {
        commands.put(name, command);
    }

    public Map<String, CyanCommand> registeredCommands() {
        return Collections.unmodifiableMap(commands);
    }
}
