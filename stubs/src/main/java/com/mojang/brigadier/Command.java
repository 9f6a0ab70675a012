// Stand-in for Brigadier's com.mojang.brigadier.Command: the code run when a command node matches.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
