package dev.brinonix.cyancore.api.screen;

/**
 * Opens screens on the platform.
 */
public interface CyanScreens {
    void open(CyanScreen screen);
}
