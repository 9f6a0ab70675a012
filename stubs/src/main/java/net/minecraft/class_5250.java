// Stand-in for Minecraft's mutable text (net.minecraft.network.chat.MutableComponent) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.network.chat.MutableComponent;

public class class_5250 extends MutableComponent implements class_2561 {
    public class_5250(String text, String key, Object... args) {
        super(text, key, args);
    }

    public class_5250 method_10852(class_2561 sibling) {
        append(sibling);
        return this;
    }
}
