// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: the kind of value a command
// argument takes.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
