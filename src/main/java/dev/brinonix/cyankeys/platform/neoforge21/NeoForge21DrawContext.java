package dev.brinonix.cyankeys.platform.neoforge21;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Thin wrapper that gives the platform-neutral drawing code names for GuiGraphics calls, one method
 * per call with the arguments passed through unchanged.
 */
final class NeoForge21DrawContext {
    private final GuiGraphics graphics;

    NeoForge21DrawContext(GuiGraphics graphics) {
        this.graphics = graphics;
    }

    GuiGraphics graphics() {
        return graphics;
    }

    PoseStack getMatrices() {
        return graphics.pose();
    }

    /**
     * The two corners are passed on as given, and the color is a single packed int value.
     */
    void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.fill(x1, y1, x2, y2, color);
    }

    /**
     * Clipping stays in effect until disableScissor; every enable needs a matching disable, or later
     * drawing stays clipped.
     */
    void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.enableScissor(x1, y1, x2, y2);
    }

    void disableScissor() {
        graphics.disableScissor();
    }

    void drawTextWithShadow(Font textRenderer, Component text, int x, int y, int color) {
        graphics.drawString(textRenderer, text, x, y, color);
    }

    void drawTextWithShadow(Font textRenderer, FormattedCharSequence text, int x, int y, int color) {
        graphics.drawString(textRenderer, text, x, y, color);
    }

    void drawCenteredTextWithShadow(Font textRenderer, Component text, int x, int y, int color) {
        graphics.drawCenteredString(textRenderer, text, x, y, color);
    }

    void drawText(Font textRenderer, Component text, int x, int y, int color, boolean shadow) {
        graphics.drawString(textRenderer, text, x, y, color, shadow);
    }

    void drawItemWithoutEntity(ItemStack stack, int x, int y) {
        graphics.renderFakeItem(stack, x, y);
    }

    /**
     * Draws a width x height area from the region of regionWidth x regionHeight at (u, v) of a texture
     * of textureWidth x textureHeight. GuiGraphics takes the size before the texture position.
     */
    void drawTexture(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        graphics.blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }
}
