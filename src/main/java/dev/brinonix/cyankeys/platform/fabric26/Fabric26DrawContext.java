package dev.brinonix.cyankeys.platform.fabric26;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Thin wrapper that gives the platform-neutral drawing code names for GuiGraphicsExtractor calls, one
 * method per call with the arguments passed through unchanged. Public because the fabric262 screen
 * draws through it too.
 */
public final class Fabric26DrawContext {
    private final GuiGraphicsExtractor extractor;

    public Fabric26DrawContext(GuiGraphicsExtractor extractor) {
        this.extractor = extractor;
    }

    public GuiGraphicsExtractor extractor() {
        return extractor;
    }

    public Matrix3x2fStack getMatrices() {
        return extractor.pose();
    }

    /**
     * The two corners are passed on as given, and the color is a single packed int value.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        extractor.fill(x1, y1, x2, y2, color);
    }

    /**
     * Clipping stays in effect until disableScissor; every enable needs a matching disable, or later
     * drawing stays clipped.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        extractor.enableScissor(x1, y1, x2, y2);
    }

    public void disableScissor() {
        extractor.disableScissor();
    }

    public void drawTextWithShadow(Font textRenderer, Component text, int x, int y, int color) {
        extractor.text(textRenderer, text, x, y, color);
    }

    public void drawTextWithShadow(Font textRenderer, FormattedCharSequence text, int x, int y, int color) {
        extractor.text(textRenderer, text, x, y, color);
    }

    public void drawCenteredTextWithShadow(Font textRenderer, Component text, int x, int y, int color) {
        extractor.centeredText(textRenderer, text, x, y, color);
    }

    public void drawText(Font textRenderer, Component text, int x, int y, int color, boolean shadow) {
        extractor.text(textRenderer, text, x, y, color, shadow);
    }

    public void drawItemWithoutEntity(ItemStack stack, int x, int y) {
        extractor.fakeItem(stack, x, y);
    }

    /**
     * Draws a width x height area from the region of regionWidth x regionHeight at (u, v) of a texture
     * of textureWidth x textureHeight.
     */
    public void drawTexture(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        extractor.blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight);
    }
}
