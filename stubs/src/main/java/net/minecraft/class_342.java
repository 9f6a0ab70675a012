// Stand-in for Minecraft's text field (net.minecraft.client.gui.components.EditBox) under its
// intermediary name (1.21).
package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.EditBox;

/**
 * Forwards intermediary-named text field setters to EditBox, also serving as a screen element.
 */
public class class_342 extends EditBox implements class_364 {
    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        setMaxLength(maxLength);
    }

    public void method_1852(String text) {
        setValue(text);
    }

    public void method_1863(Consumer<String> listener) {
        setResponder(listener);
    }

    public void method_1862(boolean visible) {
        setVisible(visible);
    }

    public void method_55444(int width, int height, int x, int y) {
        setRectangle(width, height, x, y);
    }
}
