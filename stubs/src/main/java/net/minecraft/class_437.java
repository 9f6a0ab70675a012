// Stand-in for Minecraft's screen class under its intermediary name (1.21): a Mojang-named Screen
// whose entry points (init, render, input, close) pass on to the intermediary methods, so the console
// drives it as any screen. The intermediary fields hold the screen's client, font, size and title.
package net.minecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public abstract class class_437 extends Screen {
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    protected final class_2561 field_22785;

    protected class_437(class_2561 title) {
        super(title);
        field_22785 = title;
    }

    @Override
    public void init(Minecraft minecraft, int width, int height) {
        field_22787 = (class_310) minecraft;
        field_22793 = (class_327) minecraft.font;
        field_22789 = width;
        field_22790 = height;
        super.init(minecraft, width, height);
    }

    @Override
    protected void init() {
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_37067() {
        clearWidgets();
    }

    public void method_25395(class_364 element) {
        setFocused(element);
    }

    protected <T extends EditBox> T method_37063(T widget) {
        return addRenderableWidget(widget);
    }

    @Override
    public void onClose() {
        method_25419();
    }

    public void method_25419() {
        super.onClose();
    }

    /**
     * Draws into an intermediary context and hands its text to the given one.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // A fresh context is drawn into instead of the given one, so only its recorded text
        // reaches the given context, not its scissor areas or matrices.
        class_332 context = new class_332();
        method_25394(context, mouseX, mouseY, delta);
        graphics.drawnText.addAll(context.drawnText);
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The double-click flag is always false here, while the game passes whether the click was
        // a double click.
        return method_25402(new class_11909(mouseX, mouseY, new class_11910(button)), false);
    }

    public boolean method_25402(class_11909 click, boolean doubleClick) {
        return super.mouseClicked(click.x(), click.y(), click.button());
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return method_25406(new class_11909(mouseX, mouseY, new class_11910(button)));
    }

    public boolean method_25406(class_11909 click) {
        return super.mouseReleased(click.x(), click.y(), click.button());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        return method_25404(new class_11908(key, scanCode, modifiers));
    }

    public boolean method_25404(class_11908 keyInput) {
        return super.keyPressed(keyInput.key(), keyInput.scancode(), keyInput.modifiers());
    }
}
