// Stand-in for FML's net.neoforged.fml.ModContainer: the loaded mod and the extension points it
// registered (NeoForge's mod list asks it for the config screen factory).
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public final class ModContainer {
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensionPoints.get(point)).map(extension -> point.cast(extension.get()));
    }
}
