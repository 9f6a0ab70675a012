package dev.brinonix.cyancore.api;

/**
 * Versions and platform of the running mod.
 */
public interface CyanModMetadata {
    String modVersion();

    String cyancoreVersion();

    String loader();

    String minecraftVersion();
}
