// Stand-in for Minecraft's drawing context (net.minecraft.client.gui.GuiGraphics) under its
// intermediary name (1.21): draws nothing and records the text drawn, as its Mojang twin does.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

public class class_332 extends GuiGraphics {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    /**
     * Transforms pushed on this stack never move the recorded text, unlike the game, where the
     * matrices position whatever is drawn.
     */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        enableScissor(x1, y1, x2, y2);
    }

    public void method_44380() {
        disableScissor();
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        drawString(font, Component.literal(text), x, y, color);
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    public void method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int x, int y, int color) {
        drawCenteredString(font, text, x, y, color);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        drawString(font, text, x, y, color, shadow);
    }

    public void method_51445(class_1799 stack, int x, int y) {
        renderFakeItem(stack, x, y);
    }

    /**
     * These texture draws do nothing, while the game draws the given texture region.
     */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
    }

    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    }
}
