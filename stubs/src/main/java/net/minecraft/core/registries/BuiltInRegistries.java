// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the item registry, with a
// few common items of the "minecraft" namespace.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"), Items.AIR);

    static {
        Map<String, Integer> items = Map.ofEntries(
                Map.entry("stone", 64), Map.entry("cobblestone", 64), Map.entry("dirt", 64), Map.entry("oak_log", 64),
                Map.entry("oak_planks", 64), Map.entry("torch", 64), Map.entry("cyan_concrete_powder", 64),
                Map.entry("diamond", 64), Map.entry("iron_ingot", 64), Map.entry("bread", 64), Map.entry("arrow", 64),
                Map.entry("ender_pearl", 16), Map.entry("egg", 16), Map.entry("snowball", 16), Map.entry("diamond_sword", 1));
        // Only these fifteen items follow air here, in sorted id order, unlike the game's full
        // item registry in its own order.
        items.keySet().stream().sorted()
                .forEach(id -> ITEM.register(Identifier.withDefaultNamespace(id), new Item(items.get(id))));
    }
}
