// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one line of laid-out text, as
// Font.split returns it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
