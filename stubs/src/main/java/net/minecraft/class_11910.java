// Stand-in for Minecraft's mouse button of a click (net.minecraft.client.input.MouseButtonInfo) under
// its intermediary name (1.21): the button, 0 = left.
package net.minecraft;

public record class_11910(int comp_4801) {
}
