/*
 * A keybind editor screen that draws its own widgets and handles input by hit-testing rectangles
 * it recorded while drawing. Drawing helpers paint a control and, when it lies inside the given
 * clip rectangle, add a UiButton, ItemHitbox or SlotHitbox to the lists; mouseClicked later
 * searches those lists and runs the first match. Each edit to the selected step follows the same
 * order: pushUndo, change the EditorStep, then commitDraft(selectedDraft()). Scroll offsets live
 * in fields and are limited against content height when drawn or scrolled, and key-capture mode
 * turns the next mouse or key press into a binding.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import com.mojang.blaze3d.platform.InputConstants;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Built once per screen instance; its containerTypes() size sets the scroll limit of the
     * container list.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());

    /**
     * These lists are filled during drawing and read by mouseClicked, so a click can only reach a
     * control that was registered while being drawn.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Read by mouseScrolled to cap parameterScroll at this height minus the visible parameter
     * area.
     */
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    /**
     * When set and under the cursor, the wheel moves containerScroll by whole entries rather than
     * pixels.
     */
    private Rect containerListBounds;
    /**
     * Hold state for press-and-hold deletion; mouseReleased always puts it back to NONE and -1.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    /**
     * -1 means no hold in progress; a left press inside anvilEggRect stores the current time in
     * milliseconds.
     */
    private long anvilEggHoldStart = -1L;
    private Rect anvilEggRect = null;
    /**
     * While true, the next mouse click or key press is assigned to the selected binding instead of
     * acting on the UI.
     */
    private boolean isCapturingKey = false;
    /**
     * Set by drawItemFilterParameter so mouseScrolled can tell when the wheel is over the item
     * grid.
     */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox actionTextField;

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * contains is half-open: Rect(10, 10, 18, 18) contains x from 10 to 27, but not 28.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    private void drawSlotGrid(
            NeoForge21DrawContext context,
            EditorStep step,
            int x,
            int y,
            int columns,
            int rows,
            SlotTarget target,
            int mouseX,
            int mouseY,
            Rect clip,
            float scale,
            int firstSlot
    ) {
        // Slot size is 18 scaled, never below 8: scale 0.5 gives 9, while scale 0.3 rounds to 5
        // and is raised to 8.
        int slotSize = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Slot indices run row by row from firstSlot: with 9 columns and firstSlot 9, row
                // 1 column 2 is slot 20.
                int slot = firstSlot + row * columns + column;
                drawSlotHighlight(
                        context,
                        step,
                        x + Math.round(column * 18 * scale),
                        y + Math.round(row * 18 * scale),
                        slotSize,
                        slot,
                        target,
                        mouseX,
                        mouseY,
                        clip
                );
            }
        }
    }

    private void drawSlotHighlight(NeoForge21DrawContext context, EditorStep step, int x, int y, int slotSize, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + slotSize && mouseY >= y && mouseY < y + slotSize;
        // A slot counts as selected when the step's slot set for this target holds its index.
        boolean selected = step.slots(target).contains(slot);

        if (hovered || selected) {
            // Selected wins over hovered, for both the fill and the border colour.
            context.fill(x, y, x + slotSize, y + slotSize, selected ? 0xAA6DD6D8 : 0x88304F55);
            drawBorder(context, x, y, slotSize, slotSize, selected ? 0xFFFFFFFF : 0xAA6DD6D8);
        }
        Rect rect = new Rect(x, y, slotSize, slotSize);
        // Slots outside the clip area are still drawn but get no hitbox, so they cannot be
        // clicked.
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    private int drawItemFilterParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The search field is moved every frame and hidden unless its row passes the
        // containsVertically check against the clip.
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }

        // The list starts 26 px below y, leaving the 18 px search field and an 8 px gap.
        int listY = y + 26;
        int rows = 5;
        int listHeight = rows * 18;
        // At least one column, so a column narrower than 18 px still shows items.
        int cols = Math.max(1, columnW / 18);

        List<ItemStack> items = filteredItems(selectedDraft().itemSearch);
        // Rows are rounded up: 100 items in 9 columns make 12 rows, 216 px, so maxScroll is 216 -
        // 90 = 126.
        int maxScroll = Math.max(0, (items.size() + cols - 1) / cols * 18 - listHeight);
        // Clamping here corrects itemScroll after the filter shrinks the list, since mouseScrolled
        // only limits it at 0.
        itemScroll = clamp(itemScroll, 0, maxScroll);

        itemGridBounds = new Rect(x, listY, columnW, listHeight);

        // The scissor cuts rows that are only partly inside the list; it must be paired with
        // disableScissor before returning.
        context.enableScissor(x, listY, x + columnW, listY + listHeight);

        for (int i = 0; i < items.size(); i++) {
            int r = i / cols;
            int c = i % cols;
            int slotX = x + c * 18;
            int slotY = listY + r * 18 - itemScroll;
            // Rows wholly above or below the list are skipped without drawing.
            if (slotY + 18 < listY || slotY > listY + listHeight) {
                continue;
            }
            ItemStack stack = items.get(i);
            // The registry key string is the id stored on the step and passed to toggleItemId on
            // click.
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            // The cell is filled 17 px square, leaving a 1 px gap between neighbours.
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : hovered ? 0x88304F55 : 0xAA202020);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect hitRect = new Rect(slotX, slotY, 18, 18);
            // Only fully visible slots are clickable.
            if (slotY >= listY && slotY + 18 <= listY + listHeight && intersects(hitRect, clip)) {
                itemHitboxes.add(new ItemHitbox(hitRect, id));
            }
        }

        context.disableScissor();
        // Returns the y for the next control: list bottom plus a 4 px gap.
        return listY + listHeight + 4;
    }

    private int drawDelayControls(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, int mouseX, int mouseY) {
        // The label shows the current delay; the two buttons below it change it by one tick.
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addSmallButton(context, x, y + 16, 24, Component.literal("-"), mouseX, mouseY, () -> {
            pushUndo();
            // Decrement stops at 0; the increment has no upper bound.
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addSmallButton(context, x + 30, y + 16, 24, Component.literal("+"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        // 16 px for the label and 16 px for the buttons, plus a 6 px gap.
        return y + 38;
    }

    private int drawPlayerAnimationModeParameter(NeoForge21DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {
                Component.literal("Toggle"),
                Component.literal("Enable"),
                Component.literal("Disable")
        };
        // Three buttons share the column with 2 px gaps, each at least 42 px: a 160 px column
        // gives 52 px buttons at a 54 px stride.
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect rect = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            CyanPlayerAnimationMode mode = modes[i];
            // The button for the step's current mode is drawn as active.
            drawButtonLeft(context, rect, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            // mode is a per-iteration local so each lambda sets its own mode.
            addVisibleButton(rect, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then places actionTextField 14 px lower; the returned y
     * is 38 px below the input y.
     */
    private int drawTextParameter(NeoForge21DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(double mouseXValue, double mouseYValue, int mouseButton) {
        // In capture mode any mouse button becomes the binding, named from its index (button 1
        // gives "key.mouse.1"), and init() runs after capture ends.
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + mouseButton));
            isCapturingKey = false;
            init();
            return true;
        }
        // Only the left button is hit-tested; other buttons go straight to super.
        if (mouseButton == 0) {
            // Items are checked first, then slots, then buttons; the first hit consumes the click
            // even when no step is selected.
            for (ItemHitbox hitbox : itemHitboxes) {
                // Casting to int truncates the mouse coordinates before the test.
                if (hitbox.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Iterate over a copy, since a button action may rebuild the button list.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int)mouseXValue, (int)mouseYValue)) {
                    button.action.run();
                    return true;
                }
            }
            // A press inside anvilEggRect records when the hold began; mouseReleased clears it.
            if (anvilEggRect != null && anvilEggRect.contains((int)mouseXValue, (int)mouseYValue)) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(mouseXValue, mouseYValue, mouseButton);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (isCapturingKey) {
            // Escape cancels capture without assigning anything.
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                isCapturingKey = false;
                init();
                return true;
            }
            // Any other key becomes the binding, named by keyboardCodeName.
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(key)));
            isCapturingKey = false;
            init();
            return true;
        }
        // Undo and redo shortcuts are only checked outside capture mode, so while capturing Ctrl+Z
        // is bound like any other key.
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (control && key == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (control && key == GLFW.GLFW_KEY_Y) {
            redo();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean mouseReleased(double mouseXValue, double mouseYValue, int mouseButton) {
        // Any button release clears every hold, whatever button was pressed.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(mouseXValue, mouseYValue, mouseButton);
    }

    /**
     * Reads both shift keys straight from the window instead of from event modifiers, and returns
     * false when there is no minecraft instance.
     */
    private boolean isShiftDown() {
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Regions are tested in order and the first match takes the scroll; one notch
        // (verticalAmount 1) moves 18 px, and a positive amount scrolls toward 0.
        int leftW = leftPanelWidth();
        int leftBottom = contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            // Keybind scrolling is only limited at 0 here.
            keybindScroll = Math.max(0, keybindScroll - (int)Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int)mouseX, (int)mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int)Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int)mouseX, (int)mouseY)) {
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            // Assumes six visible entries: 10 container types allow containerScroll from 0 to 4.
            containerScroll = clamp(containerScroll - (int)Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible height is the area below parameterListTop less 28 px: 300 px of content
            // in a 200 px area leaves 172 visible, so maxScroll is 128.
            int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int)Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        // Anything else scrolls the behaviour column when over it, or the action list otherwise;
        // the method always returns true, so super never sees the wheel.
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int)Math.round(verticalAmount * 18.0));
        } else {
            actionScroll = Math.max(0, actionScroll - (int)Math.round(verticalAmount * 18.0));
        }
        return true;
    }

    /**
     * Small buttons are always 16 px high and always registered, with no clip check.
     */
    private void addSmallButton(NeoForge21DrawContext context, int x, int y, int w, Component label, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, w, 16);
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Always drawn, but clickable only when the rectangle meets the clip area.
     */
    private void addVisibleSmallButton(NeoForge21DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Row controls are fixed 12 px squares, registered without a clip check.
     */
    private void addRowControlButton(NeoForge21DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge21DrawContext context, int x, int y, ResourceLocation icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    private void drawButton(
            NeoForge21DrawContext context,
            Rect rect,
            Component label,
            boolean active,
            boolean danger,
            int mouseX,
            int mouseY
    ) {
        // The danger colour only replaces the normal one while hovered.
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        // The label is centred horizontally; for a 16 px high button the text top is 5 px below
        // rect.y.
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }


    private void drawButtonLeft(NeoForge21DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        // The label is cut to the width minus 12 px and drawn 6 px in from the left edge.
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }


    private void drawIconButton(
            NeoForge21DrawContext context,
            Rect rect,
            ResourceLocation icon,
            boolean active,
            boolean danger,
            int mouseX,
            int mouseY
    ) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);

        // The icon is the smaller side minus 2, kept between 8 and 16: a 12 px button gets a 10 px
        // icon, 1 px from each edge.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        int iconX = rect.x + (rect.w - iconSize) / 2;
        int iconY = rect.y + (rect.h - iconSize) / 2;
        context.drawTexture(icon, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    /**
     * Same background and border as drawButton, with no label, so the caller draws its own
     * content.
     */
    private void drawButtonShell(NeoForge21DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    private void drawUnavailableTab(NeoForge21DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(NeoForge21DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(NeoForge21DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
        drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
    }

    private void drawListFrame(NeoForge21DrawContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        drawBorder(context, x, y, panelWidth, panelHeight, 0xAA222222);
    }

    /**
     * Four 1 px strips drawn inside the rectangle; the corners are painted twice.
     */
    private void drawBorder(NeoForge21DrawContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    private void drawBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        // Progress is scaled by the stage count, floored and clamped, so 1.0 or more picks the
        // last stage and negative values pick the first.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    private void drawTiledBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        // Square tiles as wide as the height, the last one cut short: width 40 and height 16 give
        // tiles of 16, 16 and 8.
        for (int x = rect.x; x < rect.x + rect.w; x += tileH) {
            int tileW = Math.min(tileH, (rect.x + rect.w) - x);
            context.drawTexture(BREAKING_STAGES[stage], x, rect.y, 0.0F, 0.0F, tileW, tileH, 16, 16, 16, 16);
        }
    }

    private void drawScaledBreakingOverlay(NeoForge21DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // A single square of the shorter side, centred in the rectangle.
        int side = Math.min(rect.w, rect.h);
        int x = rect.x + (rect.w - side) / 2;
        int y = rect.y + (rect.h - side) / 2;
        context.drawTexture(BREAKING_STAGES[stage], x, y, 0.0F, 0.0F, side, side, 16, 16, 16, 16);
    }

    private void renderTiledBar(NeoForge21DrawContext context, int y) {
        // The outer loop runs once for the 32 px bar; tiles step 32 px across the width, and the
        // last may extend past it.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(NeoForge21DrawContext context, int y, boolean top) {
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        // The accent line sits just inside the bottom edge of the top bar, or just inside the top
        // edge of the bottom bar.
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }
}
