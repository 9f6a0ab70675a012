// Stand-in for Minecraft's font (net.minecraft.client.gui.Font) under its intermediary name (1.21).
package net.minecraft;

import java.util.List;

import net.minecraft.client.gui.Font;

/**
 * Forwards intermediary-named width, split and line height to Font.
 */
public class class_327 extends Font {
    public final int field_2000 = lineHeight;

    public int method_1727(String text) {
        return width(text);
    }

    public int method_27525(class_2561 text) {
        return width(text);
    }

    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        return split(text, maxWidth).stream().<class_5481>map(line -> line::text).toList();
    }
}
