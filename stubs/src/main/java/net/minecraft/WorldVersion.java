// Stand-in for Minecraft's net.minecraft.WorldVersion: the game version, named like "26.1.2".
package net.minecraft;

public class WorldVersion {
    private final String name;

    public WorldVersion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
