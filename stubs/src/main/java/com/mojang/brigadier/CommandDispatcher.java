// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the registered command trees
// and runs a typed line such as "name rest" against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> commands = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.add(command);
    }

    /**
     * Runs the command the input names (without the leading slash); throws IllegalArgumentException
     * when no registered command matches the whole line or the matching node has no command.
     */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        for (LiteralArgumentBuilder<S> command : commands) {
            Command<S> found = command.match(input, arguments);
            if (found != null) {
                return found.run(new CommandContext<>(arguments));
            }
        }
        throw new IllegalArgumentException("Unknown or incomplete command: " + input);
    }
}
