/*
 * Wraps one class_332 and forwards each drawing call to it unchanged, giving the package one type
 * for fill, scissor, text, item and texture drawing. It keeps no state besides the wrapped object,
 * and graphics() returns that object for calls this wrapper does not cover.
 */
package dev.brinonix.cyankeys.platform.quilt;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.joml.Matrix3x2fStack;

final class QuiltGuiGraphicsContext {
  private final class_332 graphics;

  QuiltGuiGraphicsContext(class_332 graphics) {
    this.graphics = graphics;
  }

  class_332 graphics() {
    return graphics;
  }

  Matrix3x2fStack getMatrices() {
    return graphics.method_51448();
  }

  void fill(int x1, int y1, int x2, int y2, int color) {
    graphics.method_25294(x1, y1, x2, y2, color);
  }

  /**
   * enableScissor forwards to method_44379 and disableScissor to method_44380; pairing each enable
   * with a disable is up to the caller.
   */
  void enableScissor(int x1, int y1, int x2, int y2) {
    graphics.method_44379(x1, y1, x2, y2);
  }

  void disableScissor() {
    graphics.method_44380();
  }

  /**
   * The three drawTextWithShadow overloads differ only in text type (String, class_2561 or
   * class_5481), and each is routed to its own method.
   */
  void drawTextWithShadow(class_327 textRenderer, String text, int x, int y, int color) {
    graphics.method_25303(textRenderer, text, x, y, color);
  }

  void drawTextWithShadow(class_327 textRenderer, class_2561 text, int x, int y, int color) {
    graphics.method_27535(textRenderer, text, x, y, color);
  }

  void drawTextWithShadow(class_327 textRenderer, class_5481 text, int x, int y, int color) {
    graphics.method_35720(textRenderer, text, x, y, color);
  }

  void drawCenteredTextWithShadow(class_327 textRenderer, class_2561 text, int x, int y, int color) {
    graphics.method_27534(textRenderer, text, x, y, color);
  }

  /**
   * Forwards the shadow flag as given, unlike the overloads above, which name shadow drawing.
   */
  void drawText(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
    graphics.method_51439(textRenderer, text, x, y, color, shadow);
  }

  void drawItemWithoutEntity(class_1799 stack, int x, int y) {
    graphics.method_51445(stack, x, y);
  }

  /**
   * Each of the four drawTexture overloads forwards to a different method. The overloads with
   * regionWidth and regionHeight pass a source region size separate from width and height, and the
   * overloads with color pass a trailing color.
   */
  void drawTexture(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    graphics.method_25290(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
  }

  void drawTexture(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
    graphics.method_25291(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, color);
  }

  void drawTexture(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    graphics.method_25302(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight);
  }

  void drawTexture(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    graphics.method_25293(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, color);
  }
}
