// Stand-in for Brigadier's com.mojang.brigadier.builder.ArgumentBuilder: a command tree node with
// its command and child nodes; the dispatcher matches typed lines against the builders directly.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    @SuppressWarnings("unchecked")
    private T getThis() {
        return (T) this;
    }

    /**
     * Returns the command the line runs from this node on, or null when the line does not match;
     * argument values read on the way go into the map.
     */
    public abstract Command<S> match(String line, Map<String, Object> values);

    /**
     * Matches what is left of the line after this node: nothing runs this node's command,
     * anything else goes to the first child that matches it.
     */
    protected Command<S> matchRest(String rest, Map<String, Object> values) {
        if (rest.isEmpty()) {
            return command;
        }
        for (ArgumentBuilder<S, ?> argument : arguments) {
            Command<S> found = argument.match(rest, values);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
