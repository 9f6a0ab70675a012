package dev.brinonix.cyancore.api.screen;

/**
 * A screen that the platform shows.
 */
public interface CyanScreen {
    String title();
}
