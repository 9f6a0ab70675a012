// Stand-in for Minecraft's registries (net.minecraft.core.registries.BuiltInRegistries) under its
// intermediary name (1.21): the item registry, seen through intermediary names.
package net.minecraft;

import net.minecraft.core.registries.BuiltInRegistries;

public class class_7923 extends BuiltInRegistries {
    public static final class_7922 field_41178 = new class_7922(ITEM);
}
