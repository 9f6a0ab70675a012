// Stand-in for Minecraft's id (net.minecraft.resources.ResourceLocation) under its intermediary name
// (1.21).
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public class class_2960 extends ResourceLocation {
    protected class_2960(String namespace, String path) {
        super(namespace, path);
    }

    public static class_2960 method_60655(String namespace, String path) {
        return method_60654(namespace + ":" + path);
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    public static class_2960 method_60654(String id) {
        String[] parts = splitOrThrow(id);
        return new class_2960(parts[0], parts[1]);
    }

    /**
     * Null when the text is no valid id.
     */
    public static class_2960 method_12829(String id) {
        String[] parts = split(id);
        return parts == null ? null : new class_2960(parts[0], parts[1]);
    }

    public String method_12832() {
        return getPath();
    }
}
