// Stand-in for Minecraft's laid-out text line (net.minecraft.util.FormattedCharSequence) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.util.FormattedCharSequence;

@FunctionalInterface
public interface class_5481 extends FormattedCharSequence {
}
