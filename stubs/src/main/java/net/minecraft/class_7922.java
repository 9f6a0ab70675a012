// Stand-in for Minecraft's defaulted registry (net.minecraft.core.DefaultedRegistry) under its
// intermediary name (1.21), as a view of the item registry with intermediary items and ids.
package net.minecraft;

import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class class_7922 implements Iterable<class_1792> {
    private final DefaultedRegistry<Item> registry;

    class_7922(DefaultedRegistry<Item> registry) {
        this.registry = registry;
    }

    public class_2960 method_10221(class_1792 item) {
        Identifier id = registry.getKey(item.item);
        return class_2960.method_60655(id.getNamespace(), id.getPath());
    }

    public Set<class_2960> method_10235() {
        return StreamSupport.stream(spliterator(), false).map(this::method_10221).collect(Collectors.toSet());
    }

    public class_1792 method_63535(class_2960 id) {
        return new class_1792(registry.getValue(id));
    }

    @Override
    public Iterator<class_1792> iterator() {
        // Each iteration and lookup wraps the item anew, so two views of one item are distinct
        // objects, unlike the game's single instance.
        return StreamSupport.stream(registry.spliterator(), false).map(class_1792::new).iterator();
    }
}
