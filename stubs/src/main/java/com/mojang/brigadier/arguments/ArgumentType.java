// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: turns command text into an
// argument value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /**
     * Reads the value from the rest of the command line.
     */
    T parse(String input);
}
