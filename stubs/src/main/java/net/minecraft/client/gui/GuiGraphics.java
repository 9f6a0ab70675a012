// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (1.21): draws nothing; it records the
// text drawn and where, leaving out text that starts outside the scissor area, for the console's
// `render` command.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<DrawnText> drawnText = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Nested areas clip to their intersection.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.isEmpty() ? new int[] {x1, y1, x2, y2} : scissors.peek();
        scissors.push(new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        // With no open area this throws the deque's NoSuchElementException, where the game throws
        // an IllegalStateException for scissor stack underflow.
        scissors.pop();
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return record(font, text.text(), x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return record(font, text.getString(), x, y);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /**
     * Returns the x where the text ends.
     */
    private int record(Font font, String text, int x, int y) {
        int[] area = scissors.peek();
        // The position is recorded as given, with no pose transform applied, while in the game the
        // pose moves the text.
        if (area == null || x >= area[0] && x < area[2] && y >= area[1] && y < area[3]) {
            drawnText.add(new DrawnText(x, y, text));
        }
        return x + font.width(text);
    }

    /**
     * One text drawn, at its left edge.
     */
    public record DrawnText(int x, int y, String text) {
    }
}
