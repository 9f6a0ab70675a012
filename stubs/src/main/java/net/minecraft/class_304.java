// Stand-in for Minecraft's key mapping (net.minecraft.client.KeyMapping) under its intermediary name
// (1.21), with its category.
package net.minecraft;

import net.minecraft.client.KeyMapping;

public class class_304 extends KeyMapping {
    public class_304(String name, class_3675.class_307 type, int code, class_11900 category) {
        super(name, type.type, code, category);
    }

    public boolean method_1436() {
        return consumeClick();
    }

    public static class class_11900 extends KeyMapping.Category {
        public class_11900(class_2960 id) {
            super(id);
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
