package dev.brinonix.cyancore.api.command;

/**
 * The text typed after a command's name, or an empty string.
 */
public interface CyanCommandContext {
    String input();
}
