// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures and wraps text, every character 6
// pixels wide and a line 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /**
     * Wraps at spaces into lines at most maxWidth wide; a word wider than that stands alone.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = null;
        for (String word : text.getString().split(" ")) {
            if (line != null && width(line + " " + word) > maxWidth) {
                String full = line;
                lines.add(() -> full);
                line = null;
            }
            line = line == null ? word : line + " " + word;
        }
        String last = line;
        lines.add(() -> last);
        return lines;
    }
}
