// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a screen's size, title, text
// fields and input handling, with both the 1.21 (render, plain input arguments) and 26.x
// (extractRenderState, input events) entry points. The event forms pass on to the plain forms, so
// the console can use the event forms for every version. A click focuses the text field under it,
// typing goes to the focused field, and Escape closes the screen. As in the game, clearing the
// widgets leaves the focus where it was.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    protected final Component title;
    private final List<EditBox> widgets = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        focused = null;
        init();
    }

    protected void init() {
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    public void setFocused(GuiEventListener focused) {
        this.focused = focused;
    }

    protected <T extends EditBox> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        renderBackground(graphics, mouseX, mouseY, delta);
        graphics.drawnText.addAll(widgetText());
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    }

    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractor.drawnText.addAll(widgetText());
    }

    /**
     * The values of the visible text fields, where a field shows its text.
     */
    private List<GuiGraphics.DrawnText> widgetText() {
        return widgets.stream().filter(EditBox::isVisible)
                .map(box -> new GuiGraphics.DrawnText(box.getX() + 4, box.getY() + (box.getHeight() - 8) / 2, box.getValue()))
                .toList();
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return mouseClicked(event.x(), event.y(), event.button());
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        focused = widgets.stream().filter(box -> box.isMouseOver(mouseX, mouseY)).findFirst().orElse(null);
        return focused != null;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return mouseReleased(event.x(), event.y(), event.button());
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return keyPressed(event.key(), event.scancode(), event.modifiers());
    }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key);
    }

    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character);
    }
}
