/*
 * Draws an interactive keybind editor screen and routes mouse and keyboard input back into the
 * drawn controls. Each draw method paints a widget and records its clickable area in uiButtons,
 * itemHitboxes or slotHitboxes. mouseClicked later tests the click against those lists, which ties
 * every click to the layout last drawn. Edits to a step always run pushUndo, then change the step,
 * then call commitDraft. Scroll offsets are changed by mouseScrolled and clamped again by the draw
 * code. A key-capture mode sends the next click or key press to the selected binding.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import com.mojang.blaze3d.platform.InputConstants;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Built once per screen from NeoForge26CyanContainerTypes.build(); mouseScrolled reads its
     * containerTypes() size to limit the container list scroll.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Filled as buttons are drawn and read by mouseClicked, so a click only reaches buttons
     * registered during drawing.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Checked before slot hitboxes and buttons in mouseClicked, so an item cell wins over anything
     * drawn on the same spot.
     */
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * These offsets are in pixels, moved 18 per wheel step, except containerScroll, which counts
     * list entries.
     */
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Height of the parameter column content; mouseScrolled subtracts the visible height from it
     * to get the largest parameterScroll.
     */
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    /**
     * Area of the container list; a scroll inside it moves containerScroll by whole entries.
     */
    private Rect containerListBounds;
    /**
     * Together with deleteHoldIndex, this holds the state of a press being held; mouseReleased
     * resets both to NONE and -1.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    /**
     * Holds the millisecond time of the click on anvilEggRect, or -1 when nothing is held;
     * mouseReleased sets it back to -1.
     */
    private long anvilEggHoldStart = -1L;
    private Rect anvilEggRect = null;
    /**
     * While true, the next mouse click or key press is taken as the new key for the selected
     * binding, not as normal input.
     */
    private boolean isCapturingKey = false;
    /**
     * Set by drawItemFilterParameter so mouseScrolled can tell when the wheel is over the item
     * grid.
     */
    private Rect itemGridBounds;
    /**
     * Both edit boxes may be null; the draw code moves and shows them only when they exist.
     */
    private EditBox itemSearchField;
    private EditBox actionTextField;

    private enum DeleteTarget { NONE, KEYBIND, STEP }

    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * The bounds are half-open: Rect(10, 10, 18, 18) contains x = 27 but not x = 28.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {}

    private record ItemHitbox(Rect rect, String itemId) {}

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {}

    /**
     * Draws the texture from UV origin 0,0 at size drawW by drawH and passes textureW, textureH
     * and two fixed 256 values on to drawTexture.
     */
    private void drawVanillaTexture(NeoForge26DrawContext context, Identifier texture, int x, int y, int drawW,
            int drawH, int textureW, int textureH) {
        context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH,
                256, 256);
    }

    /**
     * Moves the slot one pixel up and left, scales it and adds the base: with slotX 8 and scale 2
     * the cell starts at baseX + 14 and is 36 pixels wide. The size never drops below 8.
     */
    private void drawVanillaSlot(NeoForge26DrawContext context, EditorStep step, int baseX, int baseY, int slotX,
            int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        drawSlotHighlight(context, step, baseX + Math.round((slotX - 1) * scale),
                baseY + Math.round((slotY - 1) * scale), Math.max(8, Math.round(18.0F * scale)), slot, target, mouseX,
                mouseY, clip);
    }

    /**
     * Numbers slots row by row from firstSlot: with 9 columns and firstSlot 9, row 1 column 2 is
     * slot 20. Each cell position is rounded on its own, so rounding error does not build up
     * across a row.
     */
    private void drawSlotGrid(NeoForge26DrawContext context, EditorStep step, int x, int y, int columns, int rows,
            SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int slotSize = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slot = firstSlot + row * columns + column;
                drawSlotHighlight(context, step, x + Math.round(column * 18 * scale), y + Math.round(row * 18 * scale),
                        slotSize, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    /**
     * Paints only hovered or selected slots, and the selected colour wins over the hover colour.
     * The hitbox is added for every slot that meets the clip, painted or not.
     */
    private void drawSlotHighlight(NeoForge26DrawContext context, EditorStep step, int x, int y, int slotSize, int slot,
            SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
        boolean selected = step.slots(target).contains(slot);
        if (hovered || selected) {
            context.fill(x, y, x + slotSize, y + slotSize, selected ? -1435642152 : -2010099883);
            drawBorder(context, x, y, slotSize, slotSize, selected ? -1 : -1435642152);
        }
        Rect rect = new Rect(x, y, slotSize, slotSize);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    /**
     * Puts the search field in an 18-pixel row, then a grid of five 18-pixel rows 26 pixels below
     * it. The function returns the y where the next parameter starts, which is y + 120.
     */
    private int drawItemFilterParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            // The field is hidden whenever containsVertically rejects its row against the clip, so
            // it does not show outside the scrolled parameter area.
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        int gridTop = y + 26;
        int visibleRows = 5;
        int gridBottom = gridTop + visibleRows * 18;
        // At least one column, so a narrow column cannot divide by zero below.
        int columns = Math.max(1, columnW / 18);
        List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
        // Grid content height minus the 90 visible pixels: 100 items in 10 columns make 10 rows,
        // 180 pixels, so the largest scroll is 90. With 40 items it is 0.
        int maxScroll = Math.max(0, (stacks.size() + columns - 1) / columns * 18 - (gridBottom - gridTop));
        // mouseScrolled only keeps itemScroll at 0 or above, so the upper bound is applied here on
        // every draw.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
        // The scissor cuts off rows that are only partly scrolled into view.
        context.enableScissor(x, gridTop, x + columnW, gridBottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridTop + row * 18 - itemScroll;
            // Rows that only partly overlap the grid are still drawn; the scissor trims them.
            if (slotY + 18 >= gridTop && slotY <= gridBottom) {
                ItemStack stack = stacks.get(i);
                // The registry key is used as a string, the same form stored in step.itemIds.
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                boolean selected = step.itemIds.contains(id);
                boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
                // The fill is 17 pixels square, which leaves a 1-pixel gap between cells.
                context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1,
                        selected ? -1435642152 : hovered ? -2010099883 : -1440735200);
                drawBorder(context, slotX, slotY, 17, 17, selected ? -1 : -1437248171);
                context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
                Rect rect = new Rect(slotX, slotY, 18, 18);
                // Only fully visible cells are clickable.
                if (slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip)) {
                    itemHitboxes.add(new ItemHitbox(rect, id));
                }
            }
        }
        context.disableScissor();
        return gridBottom + 4;
    }

    /**
     * Draws the delay label, then "-" and "+" buttons 16 pixels below it; "-" never takes
     * delayTicks under 0. The buttons are registered with no clip test, and the next y is y + 38.
     */
    private int drawDelayControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, int mouseX,
            int mouseY) {
        context.drawTextWithShadow(font,
                Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, -1);
        addSmallButton(context, x, y + 16, 24, Component.literal("-"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addSmallButton(context, x + 30, y + 16, 24, Component.literal("+"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    /**
     * Draws three mode buttons separated by 2-pixel gaps, each at least 42 wide: columnW 160 gives
     * (156) / 3 = 52. The button whose mode equals step.animationMode is drawn as active.
     */
    private int drawPlayerAnimationModeParameter(NeoForge26DrawContext context, EditorStep step, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            // A separate local for each mode is needed because the lambda cannot capture the
            // changing loop index.
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Puts the description text 14 pixels above an 18-pixel field and returns 24 pixels below the
     * field's top.
     */
    private int drawTextParameter(NeoForge26DrawContext context, EditorStep step, CyanKeyActionParameter parameter,
            int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, -6250336);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // In capture mode any mouse button becomes the binding, for example button 1 gives
        // "key.mouse.1". init() then runs again so the screen shows the new state.
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }
        if (click.button() == 0) {
            // A click on an item or slot cell is used up even when no step is selected; nothing
            // changes in that case.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        // Holding shift is passed on, so toggleItemId and toggleSlot can treat a
                        // shift-click differently.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Copy first: a button action may rebuild the button list.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            // Only the time of the press is kept here; mouseReleased clears it.
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        // Clicks that hit nothing, and every button other than the left one outside capture mode,
        // go to the base Screen.
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (isCapturingKey) {
            // Escape cancels key capture.
            if (keyInput.key() == 256) {
                isCapturingKey = false;
                init();
                return true;
            }
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
            isCapturingKey = false;
            init();
            return true;
        }
        // Ctrl+Z undoes, Ctrl+Y redoes.
        boolean control = (keyInput.modifiers() & 2) != 0;
        // Undo and redo run before the base screen sees the key, so those shortcuts never reach
        // focused widgets.
        if (control && keyInput.key() == 90) {
            undo();
            return true;
        }
        if (control && keyInput.key() == 89) {
            redo();
            return true;
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any released button ends both the delete hold and the anvil hold, so a hold cannot carry
        // over to the next press.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    private boolean isShiftDown() {
        // With no client, shift counts as not pressed; otherwise the window's live key state is
        // read, not the event's modifiers.
        if (minecraft == null) {
            return false;
        }
        // Left or right shift.
        return InputConstants.isKeyDown(minecraft.getWindow(), 340)
                || InputConstants.isKeyDown(minecraft.getWindow(), 344);
    }

    /**
     * Regions are checked in a fixed order: keybind list, item grid, container list, parameter
     * column, trigger column, and the action list last. The event is always consumed. A positive
     * verticalAmount lowers the offset, and one wheel step of 1.0 moves 18 pixels.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftW = leftPanelWidth();
        int leftBottom = contentBottomY();
        if (mouseX >= 10.0 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Scrolls by whole entries and leaves six showing: 10 container types allow offsets 0
            // to 4.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth()
                && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible height is the column height minus 28. With content 300 and a column 228
            // tall, 200 pixels show and the largest offset is 100.
            int maxScroll = Math.max(0,
                    parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        // Only the left, right and top edges are tested here, so everything below sectionTopY in
        // that column scrolls behaviourScroll.
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        // Offsets with only a lower bound here are clamped, if at all, where they are drawn.
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    /**
     * Fixed 16 pixels high and registered with no clip test, unlike addVisibleSmallButton.
     */
    private void addSmallButton(NeoForge26DrawContext context, int x, int y, int w, Component label, int mouseX,
            int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, w, 16);
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleSmallButton(NeoForge26DrawContext context, Rect rect, Component label, int mouseX,
            int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Row controls are fixed 12 by 12 squares and are registered without a clip test.
     */
    private void addRowControlButton(NeoForge26DrawContext context, int x, int y, Component label, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge26DrawContext context, int x, int y, Identifier icon, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Buttons scrolled fully outside the clip are drawn but not registered, so they cannot be
     * clicked.
     */
    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * The danger colour replaces the hover colour only while hovered; active changes only the
     * border. Text is centred, and a 16-pixel button puts it at rect.y + 5.
     */
    private void drawButton(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger,
            int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            color = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, -1);
    }

    /**
     * Text is left aligned with 6 pixels of padding and cut to rect.w - 12 pixels so it stays
     * inside the button.
     */
    private void drawButtonLeft(NeoForge26DrawContext context, Rect rect, Component label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            color = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6,
                rect.y + (rect.h - 8) / 2 + 1, -1);
    }

    private void drawIconButton(NeoForge26DrawContext context, Rect rect, Identifier icon, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            color = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        // The icon is the shorter side minus 2, kept between 8 and 16: a 12 by 12 button gets a
        // 10-pixel icon, centred.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2,
                rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    /**
     * Draws the same background and border as drawButton but no label, so callers can draw their
     * own content on top.
     */
    private void drawButtonShell(NeoForge26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX,
            int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            color = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
    }

    private void drawUnavailableTab(NeoForge26DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, -1);
    }

    private void drawSectionTitle(NeoForge26DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, -1);
    }

    private void drawPanel(NeoForge26DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 1711276032);
        drawBorder(context, x, y, panelWidth, panelHeight, 1714631475);
    }

    private void drawListFrame(NeoForge26DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, -1441524716);
        drawBorder(context, x, y, panelWidth, panelHeight, -1440603614);
    }

    /**
     * Four 1-pixel strips inside the rect; the corner pixels are filled twice.
     */
    private void drawBorder(NeoForge26DrawContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    private void drawBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // The stage is floor(progress × stage count), kept in range: with ten stages, 0.35 picks
        // stage 3 and 1.0 picks the last.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w,
                rect.h, 16, 16, 16, 16);
    }

    // Repeats square breaking-stage tiles across the width of the rect.
    private void drawTiledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        // Tiles are as wide as the rect is high, and the last one is narrower: width 40 and height
        // 16 give tiles of 16, 16 and 8.
        for (int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH) {
            int tileW = Math.min(tileH, rect.x + rect.w - tileX);
            context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F, tileW,
                    tileH, 16, 16, 16, 16);
        }
    }
}
