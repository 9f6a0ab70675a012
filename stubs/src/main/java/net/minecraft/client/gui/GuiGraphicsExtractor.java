// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (26.x, GuiGraphics' successor):
// draws nothing; it records text as the stand-in GuiGraphics does, for the console's `render` command.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final GuiGraphics recorder = new GuiGraphics();
    public final List<GuiGraphics.DrawnText> drawnText = recorder.drawnText;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * fill draws nothing in this stub, unlike the game's class, which adds a filled rectangle to
     * the frame.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        recorder.enableScissor(x1, y1, x2, y2);
    }

    public void disableScissor() {
        recorder.disableScissor();
    }

    public void text(Font font, Component text, int x, int y, int color) {
        recorder.drawString(font, text, x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        recorder.drawString(font, text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        recorder.drawString(font, text, x, y, color, dropShadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        recorder.drawCenteredString(font, text, x, y, color);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    /**
     * blit draws no texture here, while the game's class draws the given region of the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }
}
