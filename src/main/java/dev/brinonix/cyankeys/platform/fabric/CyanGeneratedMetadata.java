/*
 * Holds fixed string constants naming the mod, its version, the core library version, the loader
 * and the game version.
 */
package dev.brinonix.cyankeys.platform.fabric;

public final class CyanGeneratedMetadata {

    public static final String MOD_ID = "cyankeys";
    public static final String MOD_VERSION = "0.1.1";
    public static final String CYANCORE_VERSION = "0.1.2";
    public static final String LOADER = "fabric";
    public static final String MINECRAFT_VERSION = "1.21.11";

    private CyanGeneratedMetadata() {
    }
}
