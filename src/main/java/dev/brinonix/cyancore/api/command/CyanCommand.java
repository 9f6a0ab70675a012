package dev.brinonix.cyancore.api.command;

/**
 * A client command; returns the command result count.
 */
public interface CyanCommand {
    int run(CyanCommandContext context);
}
