// Stand-in for Minecraft's net.minecraft.SharedConstants: holds the running game version, which the
// console sets from --version and NeoForge's entrypoint reads by reflection.
package net.minecraft;

public class SharedConstants {
    private static WorldVersion currentVersion;

    public static void setVersion(WorldVersion version) {
        currentVersion = version;
    }

    public static WorldVersion getCurrentVersion() {
        if (currentVersion == null) {
            throw new IllegalStateException("Game version not set");
        }
        return currentVersion;
    }
}
