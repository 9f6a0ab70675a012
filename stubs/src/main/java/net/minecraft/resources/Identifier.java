// Stand-in for Minecraft's net.minecraft.resources.Identifier (26.x): a "namespace:path" id. Equal to
// any id with the same namespace and path, ResourceLocation included.
package net.minecraft.resources;

public class Identifier {
    private final String namespace;
    private final String path;

    protected Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return parse(namespace + ":" + path);
    }

    /**
     * Null when the text is no valid id; a text without a colon gets the "minecraft" namespace.
     */
    public static Identifier tryParse(String id) {
        String[] parts = split(id);
        return parts == null ? null : new Identifier(parts[0], parts[1]);
    }

    public static Identifier parse(String id) {
        String[] parts = splitOrThrow(id);
        return new Identifier(parts[0], parts[1]);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    protected static String[] split(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        // A text starting with a colon gets an empty namespace here and fails, where the game's
        // parsing gives it the "minecraft" namespace.
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+") ? new String[] {namespace, path} : null;
    }

    protected static String[] splitOrThrow(String id) {
        String[] parts = split(id);
        if (parts == null) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        return parts;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
