package dev.brinonix.cyancore.api;

/**
 * A mod that a cyancore runtime initialises.
 */
public interface CyanMod {
    void init(CyanRuntime runtime);

    String modId();
}
