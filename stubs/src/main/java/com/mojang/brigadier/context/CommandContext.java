// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: the parsed argument values of
// one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public final class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // A wrong type throws ClassCastException here; Brigadier throws IllegalArgumentException.
        return clazz.cast(value);
    }
}
