// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation (1.21), the id class that 26.x
// renamed to Identifier; it extends the stand-in Identifier so both share the registries.
package net.minecraft.resources;

public class ResourceLocation extends Identifier {
    protected ResourceLocation(String namespace, String path) {
        super(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return parse(namespace + ":" + path);
    }

    public static ResourceLocation tryParse(String id) {
        String[] parts = split(id);
        return parts == null ? null : new ResourceLocation(parts[0], parts[1]);
    }

    public static ResourceLocation parse(String id) {
        String[] parts = splitOrThrow(id);
        return new ResourceLocation(parts[0], parts[1]);
    }
}
