// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: values by id in registration order,
// with a default value for unknown ids.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultKey;

    public DefaultedRegistry(Identifier defaultKey, T defaultValue) {
        this.defaultKey = defaultKey;
        register(defaultKey, defaultValue);
    }

    /**
     * A second register of the same id replaces the old value here, whereas the game's registry
     * throws on a duplicate key.
     */
    public T register(Identifier id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }

    public T getValue(Identifier id) {
        return byId.getOrDefault(id, byId.get(defaultKey));
    }

    public T get(ResourceLocation id) {
        return getValue(id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
