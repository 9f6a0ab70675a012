// Stand-in for Brigadier's com.mojang.brigadier.builder.RequiredArgumentBuilder: a named node that
// takes the rest of the line as its value, as greedyString, the only argument type here, does.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public final class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;

    private RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name);
    }

    /**
     * Nothing is left of the line for child nodes.
     */
    @Override
    public Command<S> match(String line, Map<String, Object> values) {
        values.put(name, line);
        return matchRest("", values);
    }
}
