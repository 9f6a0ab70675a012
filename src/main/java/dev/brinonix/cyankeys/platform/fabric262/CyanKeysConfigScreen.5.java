/*
 * Draws a keybind-editor screen by hand each frame. While painting buttons, slot grids and an item
 * picker, the draw helpers record each clickable area in hitbox lists. mouseClicked then matches a
 * left click against those lists in a fixed order: items, slots, buttons, then the anvil rect.
 * Every edit to the selected step follows the same sequence: pushUndo, change the step, then
 * commitDraft. A key-capture flag redirects the next key or mouse button to the selected binding.
 * Each scrollable region keeps its own offset, which mouseScrolled changes and some draw methods
 * clamp.
 */
package dev.brinonix.cyankeys.platform.fabric262;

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

final class CyanKeysConfigScreen extends Screen {
    /**
     * Built once per screen instance from the catalog defaults. Its containerTypes list also sets
     * the scroll limit of the container list in mouseScrolled.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * The three hitbox lists are filled while drawing and read by mouseClicked. So a click only
     * reaches what was registered during the last draw.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();
    /**
     * Unless noted otherwise, the scroll fields are pixel offsets that one wheel notch moves by
     * 18.
     */
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * This is the height of the parameter content. mouseScrolled uses it as the upper bound for
     * parameterScroll.
     */
    private int parameterContentHeight;
    private int itemScroll;
    /**
     * Unlike the other offsets, this one counts list entries. mouseScrolled moves it one per
     * notch, not by 18 pixels.
     */
    private int containerScroll;
    private Rect containerListBounds;
    /**
     * NONE paired with index -1 means no delete is being held. mouseReleased restores both values.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    /**
     * -1 means no hold. A left click inside anvilEggRect stores the current time in milliseconds,
     * and any mouse release resets it.
     */
    private long anvilEggHoldStart = -1L;
    private Rect anvilEggRect = null;
    /**
     * While true, the next mouse click or non-Escape key press becomes the selected binding's key
     * instead of being handled normally.
     */
    private boolean isCapturingKey = false;
    /**
     * Stays null until the item filter has been drawn. mouseScrolled uses it to send wheel input
     * to the item grid.
     */
    private Rect itemGridBounds;
    private EditBox itemSearchField;
    private EditBox actionTextField;

    /**
     * The bounds are half-open: Rect(10, 10, 18, 18) contains x and y from 10 through 27, but not
     * 28.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int mx, int my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {}

    private record ItemHitbox(Rect rect, String itemId) {}

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {}

    /**
     * Always samples from u and v of 0 and passes 256 by 256 as the final two sizes. The caller's
     * width and height set the drawn size.
     */
    private void drawVanillaTexture(Fabric26DrawContext ctx, Identifier texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, width, height, textureWidth, textureHeight, 256, 256);
    }

    /**
     * Converts a slot position given in unscaled coordinates to the screen, shifted one unit up
     * and left before scaling. Example: x = 8, scale 0.5, originX 100 gives 100 + round(3.5) =
     * 104, and the size is max(8, round(9)) = 9. The floor of 8 keeps very small slots clickable.
     */
    private void drawVanillaSlot(Fabric26DrawContext ctx, EditorStep step, int originX, int originY, int x, int y, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        int drawX = originX + Math.round((x - 1) * scale);
        int drawY = originY + Math.round((y - 1) * scale);
        int size = Math.max(8, Math.round(18 * scale));
        drawSlotHighlight(ctx, step, drawX, drawY, size, slot, target, mouseX, mouseY, clip);
    }

    /**
     * Numbers slots row-major from firstSlot: with 9 columns and firstSlot 9, row 1 column 2 is
     * slot 20. Each position is rounded from the full product, so rounding errors do not build up
     * across a row.
     */
    private void drawSlotGrid(Fabric26DrawContext ctx, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int slotSize = Math.max(8, Math.round(18 * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int slot = firstSlot + row * columns + column;
                int slotX = x + Math.round(column * 18 * scale);
                int slotY = y + Math.round(row * 18 * scale);
                drawSlotHighlight(ctx, step, slotX, slotY, slotSize, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    /**
     * Fills and borders a slot only when it is hovered or already selected for this target. The
     * hover test ignores clip. The hitbox is still registered only when the rect intersects clip,
     * so slots scrolled out of view never catch clicks.
     */
    private void drawSlotHighlight(Fabric26DrawContext ctx, EditorStep step, int x, int y, int size, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        boolean active = step.slots(target).contains(slot);
        if (hovered || active) {
            ctx.fill(x, y, x + size, y + size, active ? 0xAA6DD6D8 : 0x88304F55);
            drawBorder(ctx, x, y, size, size, active ? 0xFFFFFFFF : 0xAA6DD6D8);
        }
        Rect rect = new Rect(x, y, size, size);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    /**
     * Places the search field, then draws a five-row, 18-pixel item grid 26 pixels below it. It
     * returns the y just under the grid. Example: 100 items at width 162 gives 9 columns and 12
     * rows, so 216 pixels of content and a maximum scroll of 216 - 90 = 126.
     */
    private int drawItemFilterParameter(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(x, y, width, 18);
            // The search field is hidden unless containsVertically accepts its rect within clip.
            itemSearchField.setVisible(containsVertically(new Rect(x, y, width, 18), clip));
        }
        y += 26;
        int gridHeight = 5 * 18;
        int bottom = y + gridHeight;
        int columns = Math.max(1, width / 18);
        List<ItemStack> items = filteredItems(selectedDraft().itemSearch);
        int max = Math.max(0, ((items.size() + columns - 1) / columns) * 18 - gridHeight);
        // mouseScrolled only enforces a lower bound of 0 on itemScroll, so the upper bound is
        // applied here on every draw.
        itemScroll = clamp(itemScroll, 0, max);
        itemGridBounds = new Rect(x, y, width, bottom - y);
        ctx.enableScissor(x, y, x + width, bottom);
        for (int index = 0; index < items.size(); index++) {
            int row = index / columns;
            int column = index % columns;
            int slotX = x + column * 18;
            int slotY = y + row * 18 - itemScroll;
            // Skips rows lying fully outside the grid. Partly visible rows are still drawn and are
            // cut off by the scissor.
            if (slotY + 18 < y || slotY > bottom) {
                continue;
            }
            ItemStack stack = items.get(index);
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            ctx.fill(slotX, slotY, slotX + 17, slotY + 17, selected ? 0xAA6DD6D8 : (hovered ? 0x88304F55 : 0xAA202020));
            drawBorder(ctx, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : 0xAA555555);
            ctx.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect hitbox = new Rect(slotX, slotY, 18, 18);
            // Only rows that fit completely inside the grid, and intersect clip, get a hitbox.
            // Half-visible edge items cannot be clicked.
            if (slotY >= y && slotY + 18 <= bottom && intersects(hitbox, clip)) {
                itemHitboxes.add(new ItemHitbox(hitbox, id));
            }
        }
        ctx.disableScissor();
        return y + gridHeight + 4;
    }

    /**
     * The minus button stops at 0 ticks, while plus has no upper bound. Both buttons register
     * without checking clip. The returned y leaves room for the label and the 16-pixel buttons.
     */
    private int drawDelayControls(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, int mouseX, int mouseY) {
        ctx.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addSmallButton(ctx, x, y + 16, 24, Component.literal("-"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks = Math.max(0, step.delayTicks - 1);
            commitDraft(selectedDraft());
        });
        addSmallButton(ctx, x + 30, y + 16, 24, Component.literal("+"), mouseX, mouseY, () -> {
            pushUndo();
            step.delayTicks++;
            commitDraft(selectedDraft());
        });
        return y + 38;
    }

    /**
     * Lays out three equal buttons, each at least 42 wide, with 2-pixel gaps. Width 200 gives
     * buttons 65 wide at offsets 0, 67 and 134. The button matching step.animationMode is drawn as
     * active.
     */
    private int drawPlayerAnimationModeParameter(Fabric26DrawContext ctx, EditorStep step, int x, int y, int width, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {CyanPlayerAnimationMode.TOGGLE, CyanPlayerAnimationMode.ENABLE, CyanPlayerAnimationMode.DISABLE};
        Component[] labels = {Component.literal("Toggle"), Component.literal("Enable"), Component.literal("Disable")};
        int buttonWidth = Math.max(42, (width - 4) / 3);
        for (int index = 0; index < modes.length; index++) {
            Rect button = new Rect(x + index * (buttonWidth + 2), y, buttonWidth, 18);
            CyanPlayerAnimationMode mode = modes[index];
            drawButtonLeft(ctx, button, labels[index], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Draws the parameter's description, then moves actionTextField 14 pixels below it. The field
     * is shown only when it fits vertically within clip.
     */
    private int drawTextParameter(Fabric26DrawContext ctx, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int width, Rect clip) {
        ctx.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(x, y, width, 18);
            actionTextField.setVisible(containsVertically(new Rect(x, y, width, 18), clip));
        }
        return y + 24;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean isDouble) {
        if (isCapturingKey) {
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }
        // Only the left button reaches the hitbox checks. The first match in the order items,
        // slots, buttons wins.
        if (click.button() == 0) {
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    // The click is consumed even when no step is selected, so it never falls
                    // through to the widgets underneath.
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
            // Loops over a copy, so an action that changes uiButtons cannot disturb the iteration.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(click, isDouble);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        // Escape leaves capture mode without assigning anything. Every other key is turned into a
        // keyboard input named by keyboardCodeName.
        if (isCapturingKey) {
            if (keyInput.key() == 256) { // ESC
                // ESC cancels the capture
                isCapturingKey = false;
                this.init();
                return true;
            }

            int vanillaKey = keyInput.key();
            String fabricKeyName = keyboardCodeName(vanillaKey);

            CyanKeyInput newKey = CyanKeyInput.keyboard(fabricKeyName);

            // Assign it to the currently selected keybind
            assignKeyToSelectedBinding(newKey);

            // Stop capturing and refresh the UI
            isCapturingKey = false;
            this.init();
            return true;
        }

        boolean ctrl = (keyInput.modifiers() & 2) != 0; // GLFW_MOD_CONTROL is 2

        // These shortcuts are checked only outside capture mode. While capturing, Ctrl+Z is stored
        // as a binding instead of triggering undo.
        if (ctrl && keyInput.key() == 90) { // 90 is Z
            undo();
            return true;
        }
        if (ctrl && keyInput.key() == 89) { // 89 is Y
            redo();
            return true;
        }

        return super.keyPressed(keyInput);
    }
    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    /**
     * Checks left and right shift by their GLFW key codes. It reports false before minecraft is
     * set.
     */
    private boolean isShiftDown() {
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow(), 340) || InputConstants.isKeyDown(minecraft.getWindow(), 344);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftWidth = leftPanelWidth();
        int bottom = contentBottomY();
        if (mouseX >= 10 && mouseX <= 10 + leftWidth && mouseY >= contentTopY() && mouseY <= bottom) {
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Example: 10 container types gives a maximum offset of 4. With 6 or fewer types the
            // list cannot scroll.
            int maxScroll = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, maxScroll);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth() && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // Subtracts 28 pixels from the viewport before bounding. Content that fits inside that
            // leaves a maximum of 0.
            int viewportHeight = Math.max(0, contentBottomY() - parameterListTop() - 28);
            int maxScroll = Math.max(0, parameterContentHeight - viewportHeight);
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18), 0, maxScroll);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18));
            return true;
        }
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18));
        return true;
    }

    private enum DeleteTarget { NONE, KEYBIND, STEP }
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * Always 16 pixels tall. It registers the button without a clip check, unlike
     * addVisibleSmallButton.
     */
    private void addSmallButton(Fabric26DrawContext ctx, int x, int y, int width, Component message, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, width, 16);
        drawButton(ctx, rect, message, false, false, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleSmallButton(Fabric26DrawContext ctx, Rect rect, Component message, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(ctx, rect, message, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    /**
     * Makes a fixed 12 by 12 row control. Here danger only changes the hover fill colour.
     */
    private void addRowControlButton(Fabric26DrawContext ctx, int x, int y, Component message, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(ctx, rect, message, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(Fabric26DrawContext ctx, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(ctx, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    /**
     * Buttons entirely outside clip are never registered, so they stay drawn but cannot be
     * clicked.
     */
    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    /**
     * The border is highlighted only when active is set. The text is centred vertically: a rect
     * height of 16 puts the text at y + 5.
     */
    private void drawButton(Fabric26DrawContext ctx, Rect rect, Component message, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int textY = rect.y + (rect.h - 8) / 2 + 1;
        ctx.drawCenteredTextWithShadow(font, message, rect.x + rect.w / 2, textY, 0xFFFFFFFF);
    }

    /**
     * Same look as drawButton, but the label is left-aligned 6 pixels in and truncated to width
     * minus 12, keeping 6 pixels of padding on each side.
     */
    private void drawButtonLeft(Fabric26DrawContext ctx, Rect rect, Component message, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int textY = rect.y + (rect.h - 8) / 2 + 1;
        ctx.drawTextWithShadow(font, Component.literal(truncate(message.getString(), rect.w - 12)), rect.x + 6, textY, 0xFFFFFFFF);
    }

    /**
     * The icon is the rect's smaller side minus 2, kept between 8 and 16. A 12 by 12 button gives
     * a 10-pixel icon inset by 1.
     */
    private void drawIconButton(Fabric26DrawContext ctx, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
        int size = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - size) / 2, rect.y + (rect.h - size) / 2, 0.0F, 0.0F, size, size, 16, 16, 16, 16);
    }

    /**
     * Draws the button background and border without a label, for callers that draw their own
     * contents.
     */
    private void drawButtonShell(Fabric26DrawContext ctx, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? 0x99525252 : 0xAA373737;
        if (danger && hovered) {
            fill = 0xAA633333;
        }
        ctx.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(ctx, rect.x, rect.y, rect.w, rect.h, active ? 0xAA6DD6D8 : 0xAA111111);
    }

    private void drawUnavailableTab(Fabric26DrawContext ctx, int x, int y) {
        ctx.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(Fabric26DrawContext ctx, Component title, int x, int y) {
        ctx.drawTextWithShadow(font, title, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(Fabric26DrawContext ctx, int x, int y, int width, int height) {
        ctx.fill(x, y, x + width, y + height, 0x66000000);
        drawBorder(ctx, x, y, width, height, 0x66333333);
    }

    private void drawListFrame(Fabric26DrawContext ctx, int x, int y, int width, int height) {
        ctx.fill(x, y, x + width, y + height, 0xAA141414);
        drawBorder(ctx, x, y, width, height, 0xAA222222);
    }

    /**
     * Draws four one-pixel strips along the edges. The corners are painted twice, which matters
     * only for translucent colours.
     */
    private void drawBorder(Fabric26DrawContext ctx, int x, int y, int width, int height, int color) {
        ctx.fill(x, y, x + width, y + 1, color);
        ctx.fill(x, y + height - 1, x + width, y + height, color);
        ctx.fill(x, y, x + 1, y + height, color);
        ctx.fill(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Maps a progress value to a stage index, clamped to the array. For a 10-entry array, progress
     * 0.55 gives stage 5, progress 1.0 clamps to 9, and negative progress gives 0.
     */
    private void drawBreakingOverlay(Fabric26DrawContext ctx, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        ctx.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    /**
     * Repeats the stage texture in square tiles whose side equals rect.h. Example: w 40, h 12
     * draws tiles at offsets 0, 12 and 24, plus a final 4-pixel-wide tile at 36.
     */
    private void drawTiledBreakingOverlay(Fabric26DrawContext ctx, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int tile = rect.h;
        for (int x = rect.x; x < rect.x + rect.w; x += tile) {
            int width = Math.min(tile, rect.x + rect.w - x);
            ctx.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], x, rect.y, 0.0F, 0.0F, width, tile, 16, 16, 16, 16);
        }
    }


}
