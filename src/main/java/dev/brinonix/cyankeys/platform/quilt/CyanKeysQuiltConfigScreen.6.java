/*
 * Draws and drives a keybind editor screen, using a catalog built from QuiltCyanContainerTypes.
 * While drawing, each control paints itself and registers a Rect with an action or id in
 * uiButtons, itemHitboxes or slotHitboxes. The click handler then tests those lists against the
 * cursor, so clicks act on what the most recent draw pass registered. Every edit runs pushUndo,
 * then changes the selected EditorStep, then calls commitDraft on selectedDraft(). Scroll offsets,
 * the key-capture flag and hold timers are fields shared between the draw, click, key, release and
 * scroll handlers.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.joml.Matrix3x2fStack;

/**
 * Keybind editor config screen for the Quilt platform.
 */
final class CyanKeysQuiltConfigScreen extends class_437 {
    /**
     * Texture id for the background tiles that drawOrientedTile paints across the bars.
     */
    private static final class_2960 CYAN_CONCRETE_POWDER =
            class_2960.method_60656("textures/block/cyan_concrete_powder.png");
    /**
     * Built once per screen instance from the Quilt container types; the scroll handler reads
     * catalog.containerTypes() to bound containerScroll.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * Filled while drawing; the click handler runs the first entry whose rect holds the cursor.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Scroll offsets in pixels, moved 18 per wheel notch and kept at or above zero;
     * containerScroll alone counts list rows, not pixels.
     */
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Height of the parameter column's content, used by the scroll handler to cap parameterScroll.
     */
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    /**
     * Screen areas that receive wheel scrolling; they stay null until drawn, and the scroll
     * handler checks for null before testing them.
     */
    private Rect containerListBounds;
    /**
     * NONE with index -1 means no delete is being held; releasing any mouse button resets both.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    /**
     * Time in milliseconds when the press on anvilEggRect began, or -1 while not held.
     */
    private long anvilEggHoldStart = -1L;
    private Rect anvilEggRect = null;
    /**
     * While true, the next mouse button or key is bound to the selected keybind rather than
     * handled normally.
     */
    private boolean isCapturingKey = false;
    private Rect itemGridBounds;
    private class_342 itemSearchField;
    private class_342 actionTextField;

    /**
     * Draws the search field and a scrollable grid of 18-pixel item slots, records clickable
     * slots, and returns the y where the next control may start.
     */
    private int drawItemFilterParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            // Moves the shared search field onto this row and shows it only if the row lies
            // vertically inside the clip.
            itemSearchField.method_55444(columnW, 18, x, y);
            itemSearchField.method_1862(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        // The grid starts 26 pixels down, leaving the 18-pixel field and an 8-pixel gap, and shows
        // five rows.
        int gridTop = y + 26;
        int visibleRows = 5;
        int gridBottom = gridTop + visibleRows * 18;
        int columns = Math.max(1, columnW / 18);
        List<class_1799> stacks = filteredItems(selectedDraft().itemSearch);
        // Max scroll is total row height minus the 90-pixel view: with columnW 100 there are 5
        // columns, so 30 stacks make 6 rows, 108 - 90 = 18; 23 stacks make 5 rows and give 0.
        int maxScroll = Math.max(0, ((stacks.size() + columns - 1) / columns) * 18 - (gridBottom - gridTop));
        // Re-clamped on every draw because the scroll handler only floors itemScroll at zero.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        itemGridBounds = new Rect(x, gridTop, columnW, gridBottom - gridTop);
        context.enableScissor(x, gridTop, x + columnW, gridBottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridTop + row * 18 - itemScroll;
            // Skips slots that lie wholly outside the grid; partly visible ones are still drawn
            // and the scissor trims them.
            if (slotY + 18 < gridTop || slotY > gridBottom) {
                continue;
            }
            class_1799 stack = stacks.get(i);
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            // Selection compares the registry id string with step.itemIds, so highlighting follows
            // the step's stored ids.
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? 0xAA6DD6D8 : hovered ? 0x88304F55 : 0xAA202020);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect rect = new Rect(slotX, slotY, 18, 18);
            // Only fully visible slots are clickable
            if (slotY >= gridTop && slotY + 18 <= gridBottom && intersects(rect, clip)) {
                itemHitboxes.add(new ItemHitbox(rect, id));
            }
        }
        context.disableScissor();
        return gridBottom + 4;
    }

    /**
     * Draws the current delay with minus and plus buttons and returns y + 38, just below the
     * buttons at y + 16 with their 16-pixel height.
     */
    private int drawDelayControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW,
            int mouseX, int mouseY) {
        context.drawTextWithShadow(field_22793,
                tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addSmallButton(context, x, y + 16, 24, class_2561.method_43470("-"), mouseX, mouseY, () -> {
            pushUndo();
            // The minus button floors the delay at zero; the plus button has no upper bound.
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addSmallButton(context, x + 30, y + 16, 24, class_2561.method_43470("+"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    /**
     * Draws one button per animation mode and marks the step's current mode as active.
     */
    private int drawPlayerAnimationModeParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE};
        class_2561[] labels = {class_2561.method_43470("Toggle"), class_2561.method_43470("Enable"),
                class_2561.method_43470("Disable")};
        // Three buttons share the column with 2-pixel gaps: columnW 160 gives (160 - 4) / 3 = 52
        // each, and no button gets narrower than 42.
        int buttonW = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect button = new Rect(x + i * (buttonW + 2), y, buttonW, 18);
            // Copied into a local so each lambda captures its own mode.
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, button, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            // The action is registered only when the button meets the clip, so a button scrolled
            // out of view cannot be clicked.
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then places the shared text field 14 pixels lower;
     * returns 24 below the field, its 18-pixel height plus 6.
     */
    private int drawTextParameter(QuiltGuiGraphicsContext context, EditorStep step, CyanKeyActionParameter parameter,
            int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(field_22793, tr(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.method_55444(columnW, 18, x, y);
            actionTextField.method_1862(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // In capture mode any mouse button becomes the binding, named from its button number, and
        // the capture ends.
        if (isCapturingKey) {
            this.assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.comp_4800().comp_4801()));
            this.isCapturingKey = false;
            // Rebuilds the screen so the new binding is shown.
            this.method_25426();
            return true;
        }
        // Only button 0 reaches the hitbox lists; every other button goes straight to the
        // superclass.
        if (click.comp_4800().comp_4801() == 0) {
            // Item slots are tested first, then container slots, then buttons, and the first hit
            // consumes the click.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    EditorStep step = selectedDraft().selectedStep();
                    // With no selected step the click is still consumed, but nothing changes.
                    if (step != null) {
                        pushUndo();
                        // Whether shift is held is passed to the toggle along with the id.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            for (SlotHitbox hitbox : slotHitboxes) {
                if (hitbox.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleSlot(hitbox.target, hitbox.slot, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    return true;
                }
            }
            // Iterates over a copy, so the loop still works if the action changes uiButtons, for
            // example by rebuilding the screen.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                    button.action.run();
                    return true;
                }
            }
            // Only stores the press time; the release handler resets it to -1.
            if (anvilEggRect != null && anvilEggRect.contains((int) click.comp_4798(), (int) click.comp_4799())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.method_25402(click, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        if (isCapturingKey) {
            // Escape cancels key capture
            if (keyInput.comp_4795() == 256) {
                isCapturingKey = false;
                method_25426();
                return true;
            }
            // Any other key becomes the binding, named by keyboardCodeName.
            this.assignKeyToSelectedBinding(CyanKeyInput.keyboard(this.keyboardCodeName(keyInput.comp_4795())));
            isCapturingKey = false;
            method_25426();
            return true;
        }
        // Ctrl+Z undoes, Ctrl+Y redoes
        boolean control = (keyInput.comp_4797() & 2) != 0;
        if (control && keyInput.comp_4795() == 90) {
            undo();
            return true;
        }
        if (control && keyInput.comp_4795() == 89) {
            redo();
            return true;
        }
        return super.method_25404(keyInput);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends every press-and-hold in progress, whichever button was released.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.method_25406(click);
    }

    private boolean isShiftDown() {
        // With no client instance, shift counts as up.
        if (field_22787 == null) {
            return false;
        }
        // Left or right shift
        return class_3675.method_15987(field_22787.method_22683(), 340)
                || class_3675.method_15987(field_22787.method_22683(), 344);
    }

    /**
     * Sends the wheel to the first region under the cursor, in order: keybind list, item grid,
     * container list, parameter column, trigger column; anything else scrolls the action list.
     * Always returns true.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftW = this.leftPanelWidth();
        int leftBottom = this.contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftW && mouseY >= contentTopY() && mouseY <= leftBottom) {
            // A wheel step of 1.0 moves the list up by 18 pixels, floored at zero.
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Counts whole entries: with 10 container types the cap is 10 - 6 = 4 rows.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The visible parameter height is the column height minus 28 pixels; content of 300 in
            // a 200-pixel view allows 100 of scroll.
            int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, contentBottomY() - parameterListTop() - 28));
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, maxScroll);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    /**
     * Draws a 16-pixel-high button and always registers its action, with no clip test.
     */
    private void addSmallButton(QuiltGuiGraphicsContext context, int x, int y, int w, class_2561 label, int mouseX,
            int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, w, 16);
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Like addSmallButton, but the caller supplies the rect and the action is registered only if
     * it meets the clip.
     */
    private void addVisibleSmallButton(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, int mouseX,
            int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Draws a 12 by 12 row control; the danger flag gives the hover colour its red tint.
     */
    private void addRowControlButton(QuiltGuiGraphicsContext context, int x, int y, class_2561 label, boolean danger,
            int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(QuiltGuiGraphicsContext context, int x, int y, class_2960 icon,
            boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * Fills the rect with a hover-dependent colour, borders it with an accent when active, and
     * centres the label. For h = 16, the text top is y + 5.
     */
    private void drawButton(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawCenteredTextWithShadow(field_22793, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    /**
     * Same frame as drawButton, but the label is left-aligned 6 pixels in and cut to fit w - 12.
     */
    private void drawButtonLeft(QuiltGuiGraphicsContext context, Rect rect, class_2561 label, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawTextWithShadow(field_22793, class_2561.method_43470(truncate(label.getString(), rect.w - 12)),
                rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    /**
     * Draws a text glyph chosen from the icon's path instead of a texture; danger also tints the
     * glyph.
     */
    private void drawIconButton(QuiltGuiGraphicsContext context, Rect rect, class_2960 icon, boolean active,
            boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        context.drawCenteredTextWithShadow(field_22793, class_2561.method_43470(iconLabel(icon)),
                rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, danger ? 0xFFFFCACA : 0xFFFFFFFF);
    }

    /**
     * Draws only the frame and fill, for callers that draw their own content inside.
     */
    private void drawButtonShell(QuiltGuiGraphicsContext context, Rect rect, boolean active, boolean danger,
            int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int color = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            color = 0xAA633333;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, color);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    /**
     * Matches the end of the path, so "arrow_up.png" gives "^"; any path without a listed suffix
     * gives "X".
     */
    private String iconLabel(class_2960 icon) {
        String path = icon.method_12832();
        if (path.endsWith("up.png")) {
            return "^";
        }
        if (path.endsWith("down.png")) {
            return "v";
        }
        if (path.endsWith("on.png")) {
            return "I";
        }
        if (path.endsWith("off.png")) {
            return "O";
        }
        return "X";
    }

    /**
     * Draws only the keybinds tab title, 12 pixels in from the given corner.
     */
    private void drawUnavailableTab(QuiltGuiGraphicsContext context, int x, int y) {
        context.drawTextWithShadow(field_22793, tr("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(QuiltGuiGraphicsContext context, class_2561 text, int x, int y) {
        context.drawTextWithShadow(field_22793, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(QuiltGuiGraphicsContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0x66000000);
        drawBorder(context, x, y, panelWidth, panelHeight, 0x66333333);
    }

    private void drawListFrame(QuiltGuiGraphicsContext context, int x, int y, int panelWidth, int panelHeight) {
        context.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        drawBorder(context, x, y, panelWidth, panelHeight, 0xAA222222);
    }

    /**
     * Draws four 1-pixel strips on the rectangle's inner edge, so the border adds nothing to the
     * given size; the corners are painted twice.
     */
    private void drawBorder(QuiltGuiGraphicsContext context, int x, int y, int borderWidth, int borderHeight, int color) {
        context.fill(x, y, x + borderWidth, y + 1, color);
        context.fill(x, y + borderHeight - 1, x + borderWidth, y + borderHeight, color);
        context.fill(x, y, x + 1, y + borderHeight, color);
        context.fill(x + borderWidth - 1, y, x + borderWidth, y + borderHeight, color);
    }

    /**
     * Maps progress from 0 to 1 onto a stage index: with 10 stages, 0.55 gives floor(5.5) = 5; at
     * 1.0 the index is clamped to the last stage.
     */
    private void drawBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F,
                rect.w, rect.h, 16, 16, 16, 16);
    }

    /**
     * Repeats square tiles as tall as the rect along its width; w 50 and h 12 give tiles at
     * offsets 0, 12, 24, 36 and a last one 2 pixels wide at 48.
     */
    private void drawTiledBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tileH = rect.h;
        for (int tileX = rect.x; tileX < rect.x + rect.w; tileX += tileH) {
            int tileW = Math.min(tileH, rect.x + rect.w - tileX);
            context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], tileX, rect.y, 0.0F, 0.0F,
                    tileW, tileH, 16, 16, 16, 16);
        }
    }

    /**
     * Draws one square centred in the rect: 30 by 18 gives an 18-pixel square moved 6 pixels to
     * the right.
     */
    private void drawScaledBreakingOverlay(QuiltGuiGraphicsContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int side = Math.min(rect.w, rect.h);
        int offsetX = rect.x + (rect.w - side) / 2;
        int offsetY = rect.y + (rect.h - side) / 2;
        context.drawTexture(class_10799.field_56883, BREAKING_STAGES[stage], offsetX, offsetY, 0.0F, 0.0F,
                side, side, 16, 16, 16, 16);
    }

    /**
     * Covers a 32-pixel-high strip across the full screen width with rotated 32-pixel tiles; the
     * outer loop runs once.
     */
    private void renderTiledBar(QuiltGuiGraphicsContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < field_22789; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Darkens the bar's top and bottom edge lines and adds an accent line on the side next to the
     * content: just inside the bottom edge for the top bar, just inside the top edge for the
     * bottom bar.
     */
    private void drawBarOutline(QuiltGuiGraphicsContext context, int y, boolean top) {
        context.fill(0, y, field_22789, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, field_22789, y + 32, 0x88000000);
        int accentY = top ? (y + 32 - 2) : (y + 1);
        context.fill(0, accentY, field_22789, accentY + 1, 0x668AD9DF);
    }

    private void drawOrientedTile(QuiltGuiGraphicsContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        // The quarter-turn count comes from orientationForTile, based on the tile's position.
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        // Rotate the tile about its centre in quarter turns
        matrices.translate(x + 16.0f, y + 16.0f);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        // After this, local 0,0 is the tile's top-left corner again, so the 32-pixel texture fills
        // the tile while rotated about its centre.
        matrices.translate(-16.0f, -16.0f);
        // The 16 by 16 texture region is drawn stretched to 32 by 32.
        context.drawTexture(class_10799.field_56883, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F,
                32, 32, 16, 16, 16, 16);
        // Popping restores the shared matrix stack, so later drawing does not pick up the
        // rotation.
        matrices.popMatrix();
    }

    /**
     * Which kind of row a held delete button belongs to; deleteHoldIndex gives the row.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: x 10 and w 18 cover x from 10 to 27, so shared edges between adjacent
         * slots never match both.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    /**
     * A clickable container slot, passed with its target to EditorStep.toggleSlot.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }
}
