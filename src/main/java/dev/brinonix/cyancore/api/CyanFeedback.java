package dev.brinonix.cyancore.api;

/**
 * Messages shown to the player.
 */
public interface CyanFeedback {
    void info(String message);

    void warn(String message);
}
