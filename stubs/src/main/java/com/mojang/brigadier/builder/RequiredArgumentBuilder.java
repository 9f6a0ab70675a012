// Stand-in for Brigadier's com.mojang.brigadier.builder.RequiredArgumentBuilder: a named node whose
// value its argument type reads.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public final class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /**
     * Takes the rest of the line, as greedyString, the only argument type here, does, so nothing
     * is left for child nodes.
     */
    @Override
    public Command<S> match(String line, Map<String, Object> values) {
        values.put(name, type.parse(line));
        return matchRest("", values);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }
}
