/*
 * Draws and runs a keybind editor screen in which every drawing helper both paints a widget and
 * appends a clickable region to one of three hitbox lists, which the mouse handlers then read. A
 * left click is tested against item cells first, then inventory slots, then buttons, and every
 * edit follows the same order: pushUndo, change the selected step, then commitDraft on the
 * selected draft. While isCapturingKey is set, the next key or mouse button becomes the selected
 * binding's input, after which init() rebuilds the screen. Scroll offsets change in mouseScrolled,
 * and several are clamped again the next time their area is drawn.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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
import org.lwjgl.glfw.GLFW;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Built once per screen instance; its containerTypes() count sets the container list's scroll
     * limit in mouseScrolled.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Filled by the add*Button helpers while drawing, and scanned by mouseClicked.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    private final List<ItemHitbox> itemHitboxes = new ArrayList<>();
    private final List<SlotHitbox> slotHitboxes = new ArrayList<>();

    /**
     * Pixel offsets for the scrollable areas, except containerScroll, which counts list rows;
     * mouseScrolled moves them by 18 per wheel step.
     */
    private int keybindScroll;
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    /**
     * Height of the drawn parameter content, used to cap parameterScroll to content height minus
     * the visible viewport.
     */
    private int parameterContentHeight;
    private int itemScroll;
    private int containerScroll;
    /**
     * Set only when the matching area is drawn; mouseScrolled skips the area while the field is
     * still null.
     */
    private Rect itemGridBounds;
    private Rect containerListBounds;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 together with DeleteTarget.NONE means no delete hold; mouseReleased restores both.
     */
    private int deleteHoldIndex = -1;
    /**
     * Time in milliseconds when a press on anvilEggRect began, or -1 when no press is being held.
     */
    private long anvilEggHoldStart = -1L;
    private Rect anvilEggRect = null;

    private EditBox itemSearchField;
    private EditBox actionTextField;
    private boolean isCapturingKey = false;

    /**
     * Chooses which of a step's slot sets step.slots(target) reads and toggleSlot changes.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Half-open bounds: with x 10 and w 5, columns 10 through 14 hit and column 15 misses.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    private void drawVanillaTexture(NeoForge26DrawContext context, Identifier texture, int x, int y, int drawW, int drawH, int textureW, int textureH) {
        // Always samples from texture coordinate 0,0 and passes a fixed 256 by 256 texture size.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, drawW, drawH, textureW, textureH, 256, 256);
    }

    private void drawVanillaSlot(NeoForge26DrawContext context, EditorStep step, int baseX, int baseY, int slotX, int slotY, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale) {
        // The slot position is shifted back one unit before scaling; with scale 0.5 and slotX 8, x
        // is baseX + round(3.5) = baseX + 4, and size is max(8, 9) = 9.
        int size = Math.max(8, Math.round(18.0F * scale));
        int x = baseX + Math.round((slotX - 1) * scale);
        int y = baseY + Math.round((slotY - 1) * scale);
        drawSlotHighlight(context, step, x, y, size, slot, target, mouseX, mouseY, clip);
    }

    private void drawSlotGrid(NeoForge26DrawContext context, EditorStep step, int x, int y, int columns, int rows, SlotTarget target, int mouseX, int mouseY, Rect clip, float scale, int firstSlot) {
        int size = Math.max(8, Math.round(18.0F * scale));
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Slots are numbered row by row from firstSlot; with 9 columns and firstSlot 9,
                // row 1 column 2 is slot 20.
                int slot = firstSlot + row * columns + column;
                int slotX = x + Math.round(column * 18 * scale);
                int slotY = y + Math.round(row * 18 * scale);
                drawSlotHighlight(context, step, slotX, slotY, size, slot, target, mouseX, mouseY, clip);
            }
        }
    }

    private void drawSlotHighlight(NeoForge26DrawContext context, EditorStep step, int x, int y, int size, int slot, SlotTarget target, int mouseX, int mouseY, Rect clip) {
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        // When a slot is selected, the selected colours win over the hover colours.
        boolean selected = step.slots(target).contains(slot);
        if (hovered || selected) {
            context.fill(x, y, x + size, y + size, selected ? -1435642152 : -2010099883);
            drawBorder(context, x, y, size, size, selected ? 0xFFFFFFFF : -1435642152);
        }
        // The hitbox is registered even for a slot that is neither hovered nor selected, but only
        // if it touches the clip, so slots scrolled out of view can't be clicked.
        Rect rect = new Rect(x, y, size, size);
        if (intersects(rect, clip)) {
            slotHitboxes.add(new SlotHitbox(rect, target, slot));
        }
    }

    private int drawItemFilterParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        if (itemSearchField != null) {
            itemSearchField.setRectangle(columnW, 18, x, y);
            itemSearchField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        int gridY = y + 26;
        int visibleRows = 5;
        int gridHeight = visibleRows * 18;
        // With columnW 100 there are 5 columns, so 40 items need 8 rows and maxScroll = 8*18 - 90
        // = 54.
        int columns = Math.max(1, columnW / 18);
        List<ItemStack> stacks = filteredItems(selectedDraft().itemSearch);
        int rows = (stacks.size() + columns - 1) / columns;
        int maxScroll = Math.max(0, rows * 18 - gridHeight);
        // Also limits any offset mouseScrolled left too large, because mouseScrolled only prevents
        // negative values.
        itemScroll = clamp(itemScroll, 0, maxScroll);
        int bottom = gridY + gridHeight;
        itemGridBounds = new Rect(x, gridY, columnW, bottom - gridY);
        context.enableScissor(x, gridY, x + columnW, bottom);
        for (int i = 0; i < stacks.size(); i++) {
            int row = i / columns;
            int column = i % columns;
            int slotX = x + column * 18;
            int slotY = gridY + row * 18 - itemScroll;
            // Skips only cells that lie wholly outside the grid; cells that overlap an edge are
            // still drawn and trimmed by the scissor.
            if (slotY + 18 < gridY || slotY > bottom) {
                continue;
            }
            ItemStack stack = stacks.get(i);
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            boolean selected = step.itemIds.contains(id);
            boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
            context.fill(slotX, slotY, slotX + 18 - 1, slotY + 18 - 1, selected ? -1435642152 : hovered ? -2010099883 : -1440735200);
            drawBorder(context, slotX, slotY, 17, 17, selected ? 0xFFFFFFFF : -1437248171);
            context.drawItemWithoutEntity(stack, slotX + 1, slotY + 1);
            Rect rect = new Rect(slotX, slotY, 18, 18);
            // Only cells that are fully inside the grid get a hitbox, so a half-visible cell at an
            // edge can't be clicked.
            if (slotY >= gridY && slotY + 18 <= bottom && intersects(rect, clip)) {
                itemHitboxes.add(new ItemHitbox(rect, id));
            }
        }
        context.disableScissor();
        // Returns the y position for the next control: 4 pixels below the grid.
        return bottom + 4;
    }

    private int drawDelayControls(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, y, 0xFFFFFFFF);
        addSmallButton(context, x, y + 16, 24, Component.literal("-"), mouseX, mouseY, () -> {
            pushUndo();
            // The delay never goes below zero, and the + button has no upper limit.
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

    private int drawPlayerAnimationModeParameter(NeoForge26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanPlayerAnimationMode[] modes = {
                CyanPlayerAnimationMode.TOGGLE,
                CyanPlayerAnimationMode.ENABLE,
                CyanPlayerAnimationMode.DISABLE
        };
        Component[] labels = {
                Component.literal("Toggle"),
                Component.literal("Enable"),
                Component.literal("Disable")
        };
        // With columnW 160 each button is 52 wide, at x, x+54 and x+108, using exactly 160; below
        // a width of about 130 the 42 minimum makes the row wider than the column.
        int width = Math.max(42, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect rect = new Rect(x + i * (width + 2), y, width, 18);
            CyanPlayerAnimationMode mode = modes[i];
            drawButtonLeft(context, rect, labels[i], step.animationMode == mode, false, mouseX, mouseY);
            addVisibleButton(rect, clip, () -> {
                pushUndo();
                step.animationMode = mode;
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawTextParameter(NeoForge26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, int x, int y, int columnW, Rect clip) {
        context.drawTextWithShadow(font, Component.translatable(parameter.descriptionKey()), x, y, 0xFFA0A0A0);
        // The label takes 14 pixels and the field row 24 more, so the method returns y + 38.
        y += 14;
        if (actionTextField != null) {
            actionTextField.setRectangle(columnW, 18, x, y);
            actionTextField.setVisible(containsVertically(new Rect(x, y, columnW, 18), clip));
        }
        y += 24;
        return y;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (isCapturingKey) {
            // Any mouse button is accepted as the binding, named after its button number, and
            // init() rebuilds the screen to show it.
            assignKeyToSelectedBinding(CyanKeyInput.mouse("key.mouse." + click.button()));
            isCapturingKey = false;
            init();
            return true;
        }

        if (click.button() == 0) {
            // Item cells are checked before slots and buttons, so where they overlap, a click
            // lands on the item.
            for (ItemHitbox hitbox : itemHitboxes) {
                if (hitbox.rect.contains((int) click.x(), (int) click.y())) {
                    EditorStep step = selectedDraft().selectedStep();
                    if (step != null) {
                        pushUndo();
                        // The shift state is passed along so toggleItemId can choose how to change
                        // the selection.
                        step.toggleItemId(hitbox.itemId, isShiftDown());
                        commitDraft(selectedDraft());
                    }
                    // The click is consumed even when no step is selected, so nothing beneath the
                    // cell reacts.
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
            // Iterates a copy because an action may rebuild or add to uiButtons, which would
            // otherwise break the loop.
            for (UiButton button : List.copyOf(uiButtons)) {
                if (button.rect.contains((int) click.x(), (int) click.y())) {
                    button.action.run();
                    return true;
                }
            }
            if (anvilEggRect != null && anvilEggRect.contains((int) click.x(), (int) click.y())) {
                // Only starts a timer here; mouseReleased clears it, so only a continuous hold
                // keeps it running.
                anvilEggHoldStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (isCapturingKey) {
            // Escape cancels capture without changing the binding; every other key is assigned,
            // including keys that the screen would normally handle.
            if (keyInput.key() == GLFW.GLFW_KEY_ESCAPE) {
                isCapturingKey = false;
                init();
                return true;
            }
            assignKeyToSelectedBinding(CyanKeyInput.keyboard(keyboardCodeName(keyInput.key())));
            isCapturingKey = false;
            init();
            return true;
        }

        // Modifiers is a bit mask, so Ctrl is detected even when Shift or Alt is held too.
        boolean ctrl = (keyInput.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrl && keyInput.key() == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (ctrl && keyInput.key() == GLFW.GLFW_KEY_Y) {
            redo();
            return true;
        }

        return super.keyPressed(keyInput);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends every hold, no matter where the pointer is.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        anvilEggHoldStart = -1L;
        return super.mouseReleased(click);
    }

    private boolean isShiftDown() {
        // Before the screen is attached to a client there is no window to query, so Shift counts
        // as up.
        if (minecraft == null) {
            return false;
        }
        return InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int leftWidth = leftPanelWidth();
        int bottom = contentBottomY();
        // Areas are tested in order and the first match takes the wheel; the keybind list takes
        // priority over anything else at that position.
        if (mouseX >= 10 && mouseX <= 10 + leftWidth && mouseY >= contentTopY() && mouseY <= bottom) {
            // Only the lower bound is applied here; a wheel step of -1 adds 18 to the offset.
            keybindScroll = Math.max(0, keybindScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (itemGridBounds != null && itemGridBounds.contains((int) mouseX, (int) mouseY)) {
            itemScroll = Math.max(0, itemScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        if (containerListBounds != null && containerListBounds.contains((int) mouseX, (int) mouseY)) {
            // Steps by whole rows with six visible, so 10 container types allow offsets 0 to 4.
            int max = Math.max(0, catalog.containerTypes().size() - 6);
            containerScroll = clamp(containerScroll - (int) Math.round(verticalAmount), 0, max);
            return true;
        }
        if (mouseX >= parameterColumnX() && mouseX <= parameterColumnX() + parameterColumnWidth()
                && mouseY >= parameterListTop() && mouseY <= contentBottomY()) {
            // The 28 pixels taken off the visible height match the space reserved above the
            // parameter list.
            int viewportHeight = Math.max(0, contentBottomY() - parameterListTop() - 28);
            int max = Math.max(0, parameterContentHeight - viewportHeight);
            parameterScroll = clamp(parameterScroll - (int) Math.round(verticalAmount * 18.0), 0, max);
            return true;
        }
        if (mouseX >= triggerColumnX() && mouseX <= triggerColumnX() + triggerColumnWidth() && mouseY >= sectionTopY()) {
            behaviourScroll = Math.max(0, behaviourScroll - (int) Math.round(verticalAmount * 18.0));
            return true;
        }
        // Wheel events that match no area scroll the action list, and the method always reports
        // the event as handled.
        actionScroll = Math.max(0, actionScroll - (int) Math.round(verticalAmount * 18.0));
        return true;
    }

    private void addSmallButton(NeoForge26DrawContext context, int x, int y, int width, Component label, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, width, 16);
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        // Unlike addVisibleButton, this registers the button whether or not it is inside any clip
        // area.
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleSmallButton(NeoForge26DrawContext context, Rect rect, Component label, int mouseX, int mouseY, Rect clip, Runnable action) {
        drawButton(context, rect, label, false, false, mouseX, mouseY);
        addVisibleButton(rect, clip, action);
    }

    private void addRowControlButton(NeoForge26DrawContext context, int x, int y, Component label, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawButton(context, rect, label, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addIconRowControlButton(NeoForge26DrawContext context, int x, int y, Identifier icon, boolean danger, int mouseX, int mouseY, Runnable action) {
        Rect rect = new Rect(x, y, 12, 12);
        drawIconButton(context, rect, icon, false, danger, mouseX, mouseY);
        uiButtons.add(new UiButton(rect, action));
    }

    private void addVisibleButton(Rect rect, Rect clip, Runnable action) {
        // Buttons outside the clip rectangle are drawn but never registered, so they can't be
        // clicked.
        if (intersects(rect, clip)) {
            uiButtons.add(new UiButton(rect, action));
        }
    }

    private void drawButton(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? -1722658222 : -1439221961;
        // The danger colour replaces the hover colour only while the pointer is over the button.
        if (danger && hovered) {
            fill = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        // Text is placed (h - 8) / 2 + 1 below the top, so a 16-high button draws its label 5
        // pixels down.
        context.drawCenteredTextWithShadow(font, label, rect.x + rect.w / 2, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private void drawButtonLeft(NeoForge26DrawContext context, Rect rect, Component label, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            fill = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        // The label is cut to w - 12 pixels, leaving 6 pixels of padding on each side.
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), rect.w - 12)), rect.x + 6, rect.y + (rect.h - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private void drawIconButton(NeoForge26DrawContext context, Rect rect, Identifier icon, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            fill = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
        // The icon size is min(w,h) - 2, kept between 8 and 16; a 12 by 12 button gets a 10-pixel
        // icon inset by 1.
        int iconSize = Math.min(16, Math.max(8, Math.min(rect.w, rect.h) - 2));
        context.drawTexture(RenderPipelines.GUI_TEXTURED, icon, rect.x + (rect.w - iconSize) / 2, rect.y + (rect.h - iconSize) / 2, 0.0F, 0.0F, iconSize, iconSize, 16, 16, 16, 16);
    }

    private void drawButtonShell(NeoForge26DrawContext context, Rect rect, boolean active, boolean danger, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        int fill = hovered ? -1722658222 : -1439221961;
        if (danger && hovered) {
            fill = -1436339405;
        }
        context.fill(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill);
        drawBorder(context, rect.x, rect.y, rect.w, rect.h, active ? -1435642152 : -1441722095);
    }

    private void drawUnavailableTab(NeoForge26DrawContext context, int x, int y) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.tab.keybinds"), x + 12, y + 12, 0xFFFFFFFF);
    }

    private void drawSectionTitle(NeoForge26DrawContext context, Component text, int x, int y) {
        context.drawTextWithShadow(font, text, x, y, 0xFFFFFFFF);
    }

    private void drawPanel(NeoForge26DrawContext context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + height, 0x66000000);
        drawBorder(context, x, y, width, height, 1714631475);
    }

    private void drawListFrame(NeoForge26DrawContext context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + height, -1441524716);
        drawBorder(context, x, y, width, height, -1440603614);
    }

    private void drawBorder(NeoForge26DrawContext context, int x, int y, int width, int height, int color) {
        // Four 1-pixel strips drawn inside the rectangle along the top, bottom, left and right
        // edges; the corners are drawn twice.
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }

    private void drawBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Progress maps linearly onto the texture array; with ten textures, 0.37 picks index 3,
        // and 1.0 would give 10 and is clamped to 9.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);

        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], rect.x, rect.y, 0.0F, 0.0F, rect.w, rect.h, 16, 16, 16, 16);
    }

    private void drawTiledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // Square tiles as tall as the rect, laid left to right; the last one is cut to fit.
        int segmentH = rect.h;
        // For a rect 40 wide and 16 high, tiles start at offsets 0, 16 and 32, with widths 16, 16
        // and 8.
        for (int segX = rect.x; segX < rect.x + rect.w; segX += segmentH) {
            int w = Math.min(segmentH, rect.x + rect.w - segX);
            context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], segX, rect.y, 0.0F, 0.0F, w, segmentH, 16, 16, 16, 16);
        }
    }
}
