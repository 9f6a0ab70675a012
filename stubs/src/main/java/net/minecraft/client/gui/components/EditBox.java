// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field. Typing
// appends, Backspace deletes the last character, and every change of the value reaches the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener {
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean visible = true;
    private int maxLength = 32;
    private String value = "";
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Mojang's argument order: size first, then position.
     */
    public void setRectangle(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Cuts the text to the maximum length.
     */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean keyPressed(int key) {
        // The game's box also moves the cursor, selects and pastes; here only this one key acts.
        if (key != 259 || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char character) {
        // Always appends and returns true, unlike the game's box, which inserts at the cursor and
        // only when focused, editable and given an allowed character.
        setValue(value + character);
        return true;
    }
}
