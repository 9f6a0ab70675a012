/*
 * Renders the parameter panel of a keybind macro editor for the selected step, with one
 * collapsible card per visible parameter of the step's action type. Each draw method paints its
 * controls and registers a clickable rectangle with a callback for each one in the same pass. It
 * then returns the y coordinate below what it drew, so the caller can stack the next card. Every
 * value-changing callback follows the same order: push undo, mutate the EditorStep, then commit
 * the selected draft. Scroll state lives in fields: a pixel offset for the parameter list and a
 * row offset shared by the source and target container columns.
 */
package dev.brinonix.cyankeys.platform.neoforge26;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Built once per screen instance. step.actionIndex and the container indices stored on steps
     * are positions in this catalog's actionTypes() and containerTypes() lists, so those lists
     * must keep their order while drafts refer to them.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());

    /**
     * Filled while drawing. Each entry pairs a hit rectangle with the callback for that control,
     * so registration follows the same order and visibility checks as the painting.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();

    /**
     * Pixel offset of the parameter list, clamped on every draw to between 0 and the amount by
     * which the content overflows the list's inner height.
     */
    private int parameterScroll;
    /**
     * Measured at the end of drawParameterSection, so the clamp at the start of the next call uses
     * the previous frame's height. After a card expands or collapses, the scroll limit lags by one
     * frame.
     */
    private int parameterContentHeight;
    /**
     * Counts whole rows, not pixels, and is shared by the source and target columns so both scroll
     * together. It is clamped to 0 through the container count minus 6.
     */
    private int containerScroll;
    /**
     * Set to the rectangle covering both container columns each time the container choices are
     * drawn. It keeps its last value while that card is not drawn.
     */
    private Rect containerListBounds;

    /**
     * Looks up the step's action type by index, then draws its description and one card per
     * visible parameter inside a scissor 1 px inside the list frame. The list starts 18 px below
     * the title and ends 8 px above bottomY. Content begins 6 px inside the frame and is shifted
     * up by the scroll offset.
     */
    private void drawParameterSection(final NeoForge26DrawContext graphics, EditorDraft draft, final int x, final int y, final int panelWidth, final int bottomY, final int mouseX, final int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        this.drawSectionTitle(graphics, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        Rect list = new Rect(x, y + 18, panelWidth, bottomY - y - 26);
        this.drawListFrame(graphics, list.x(), list.y(), list.w(), list.h());
        // Reserves 12 px of padding when computing the limit. Example: content height 300 and list
        // height 200 leave 188 visible pixels, so the scroll is capped at 112. Content shorter
        // than the list gives 0.
        int maxScroll = Math.max(0, this.parameterContentHeight - Math.max(0, list.h() - 12));
        this.parameterScroll = clamp(this.parameterScroll, 0, maxScroll);
        int cursorY = list.y() + 6 - this.parameterScroll;
        graphics.enableScissor(list.x() + 1, list.y() + 1, list.x() + list.w() - 1, list.y() + list.h() - 1);
        graphics.drawTextWithShadow(this.font, Component.translatable(actionType.descriptionKey()), list.x() + 8, cursorY, 0xFFA0A0A0);
        // The description line takes a fixed 22 px before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters take no space, so the measured content height shrinks with them.
            if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
                continue;
            }
            cursorY = this.drawParameterCard(graphics, step, parameter, list, cursorY, mouseX, mouseY);
        }
        graphics.disableScissor();
        // Remembered for clamping the scroll offset on the next frame.
        this.parameterContentHeight = cursorY - (list.y() + 6 - this.parameterScroll);
    }

    /**
     * Draws a 22 px header that toggles expansion and, if expanded, the control for the
     * parameter's kind. Returns the y where the next card starts: a collapsed card advances 26 px,
     * while an expanded one also adds its control height plus 8 px of padding.
     */
    private int drawParameterCard(final NeoForge26DrawContext graphics, final EditorStep step, final CyanKeyActionParameter parameter, final Rect list, int y, final int mouseX, final int mouseY) {
        Rect header = new Rect(list.x() + 6, y, list.w() - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        graphics.fill(header.x(), header.y(), header.x() + header.w(), header.y() + header.h(), header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        this.drawBorder(graphics, header.x(), header.y(), header.w(), header.h(), 0xAA111111);
        graphics.drawTextWithShadow(this.font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x() + 6, header.y() + 7, 0xFFFFFFFF);
        // The header is only clickable while it overlaps the visible list area.
        if (header.y() + header.h() >= list.y() && header.y() <= list.y() + list.h()) {
            // Toggling rebuilds the screen through init() instead of committing the draft, and
            // pushes no undo entry, so expanding a card is not recorded as an undoable change.
            this.uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                this.init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }

        int contentX = list.x() + 12;
        int contentW = list.w() - 24;
        // Slot reference mode is handled before the switch. Its buttons map indexes 0, 1 and 2
        // straight to step.slotReferenceMode in the order of modeKeys, so reordering the keys
        // changes what the stored number means.
        if (parameter.kind() == CyanKeyActionParameterKind.SLOT_REFERENCE_MODE) {
            String[] modeKeys = {
                "screen.cyankeys.parameter.slot_ref.item",
                "screen.cyankeys.parameter.slot_ref.slot",
                "screen.cyankeys.parameter.slot_ref.hotbar"
            };
            // Three buttons share the width minus two 2 px gaps: contentW 200 gives btnW 65 at
            // offsets 0, 67 and 134, ending at 199.
            int btnW = (contentW - 4) / 3;
            for (int i = 0; i < 3; i++) {
                Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                // Copied into an effectively final local so each lambda captures its own index.
                int finalI = i;
                drawButtonLeft(graphics, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                this.addVisibleButton(btn, list, () -> {
                    pushUndo();
                    step.slotReferenceMode = finalI;
                    commitDraft(selectedDraft());
                });
            }
            y += 24;
        } else switch (parameter.kind()) {
            case SWAP_ITEMS -> y = this.drawSwapItemsToggle(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case SLOT_SELECTION_MODE -> y = this.drawTransferSlotSelectionModeControls(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case ITEM_FILTER -> y = this.drawItemFilterParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case CONTAINER_TYPE -> y = this.drawContainerChoices(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case SOURCE_SLOT -> y = this.drawSourceSlotPicker(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case TARGET_SLOT -> y = this.drawTargetSlotPicker(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case HOTBAR_SLOT -> y = this.drawHotbarParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case PLAYER_OPTIONS -> y = this.drawPlayerOptionsParameter(graphics, step, contentX, y, contentW, list, mouseX, mouseY);
            case PLAYER_ANIMATION_MODE -> y = this.drawPlayerAnimationModeParameter(
                graphics,
                step,
                contentX,
                y,
                contentW,
                list,
                mouseX,
                mouseY
            );
            // Delay controls receive no clip rectangle, unlike the other kinds.
            case DELAY_TICKS -> y = this.drawDelayControls(graphics, step, contentX, y, contentW, mouseX, mouseY);
            case COMMAND_TEXT, CHAT_TEXT -> y = this.drawTextParameter(graphics, step, parameter, contentX, y, contentW, list);
            // Kinds without a control here show only the header and the 8 px padding when
            // expanded.
            default -> {
            }
        }
        return y + 8;
    }

    /**
     * Draws side-by-side "from" and "to" lists of the catalog's container types with one shared
     * scroll. Custom grid controls are appended when either chosen container is configurable. Each
     * list shows 6 rows of 21 px, making the area 126 px tall. Returns 4 px below the lists, or
     * below the grid controls.
     */
    private int drawContainerChoices(final NeoForge26DrawContext graphics, final EditorStep step, int x, int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int visibleCount = 6;
        int rowGap = 1;
        int itemH = 20 + rowGap;
        int listH = visibleCount * itemH;
        // Scrolling moves by whole rows: 10 container types give a maximum offset of 4.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        this.containerScroll = clamp(this.containerScroll, 0, maxScroll);

        int gap = 6;
        // Each column gets half the width after a 6 px gap, and at least 36 px. Example:
        // panelWidth 200 gives a 97 px source column, with the target column starting 103 px in
        // and also 97 px wide.
        int column = Math.max(36, (panelWidth - gap) / 2);
        int toX = x + column + gap;
        graphics.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        graphics.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, panelWidth, listH);
        this.containerListBounds = listClip;
        // Rows are registered against listClip rather than against the outer clip passed in.
        this.drawContainerChoiceColumn(graphics, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        this.drawContainerChoiceColumn(graphics, step, toX, listY, panelWidth - column - gap, listH, listClip, SlotTarget.TARGET, mouseX, mouseY);
        // The scrollbar track and thumb sit in the rightmost 3 px of the panel, on top of the
        // target column.
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // Thumb height is proportional to the visible share, with a minimum of 12 px. With 10
            // types the track is 122 px and the thumb 73 px; at offset 2 of 4 the thumb starts
            // (122 - 73) * 2 / 4 = 24 px down the track.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * this.containerScroll / maxScroll;
            graphics.fill(x + panelWidth - 5, listY + 2, x + panelWidth - 2, listY + listH - 2, 0x44FFFFFF);
            graphics.fill(x + panelWidth - 5, thumbY, x + panelWidth - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        // The grid controls use the outer clip and are placed below the lists when either the
        // source or the target selection is configurable.
        if (this.selectedContainer(step, SlotTarget.SOURCE).configurable()
            || this.selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = this.drawCustomGridControls(graphics, step, x, y, panelWidth, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Draws up to six rows starting at the shared containerScroll, stopping early when fewer types
     * remain. Rows are inset 1 px and are 20 px tall, which leaves the 1 px row gap.
     */
    private void drawContainerChoiceColumn(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final int x,
        final int y,
        final int panelWidth,
        final int panelHeight,
        final Rect clip,
        final SlotTarget target,
        final int mouseX,
        final int mouseY
    ) {
        List<CyanTargetContainerType> types = this.catalog.containerTypes();
        int rowGap = 1;
        int itemH = 20 + rowGap;
        int visibleCount = 6;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xAA141414);
        this.drawBorder(graphics, x, y, panelWidth, panelHeight, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && this.containerScroll + i < types.size(); i++) {
            int index = this.containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, panelWidth - 2, itemH - rowGap);
            // A row is highlighted when the stored index for this side equals the absolute catalog
            // index, not the visible row number.
            boolean selected = step.containerIndex(target) == index;
            this.drawButtonLeft(graphics, rowRect, this.containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            this.addVisibleButton(rowRect, clip, () -> {
                this.pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the index change and before the commit, so any
                // adjustment it makes lands in the same undoable edit.
                this.clampTargetSlot(step);
                this.commitDraft(this.selectedDraft());
            });
        }
    }

    /**
     * Labels the source scope and draws the matching slot layout 12 px below the label. Appends
     * per-side selection mode buttons unless the action also has a SLOT_SELECTION_MODE parameter,
     * whose own card is drawn by the switch in drawParameterCard. Returns the y below the last
     * control.
     */
    private int drawSourceSlotPicker(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        graphics.drawTextWithShadow(this.font, this.slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = this.drawScopedSlotLayout(graphics, step, scope, x, y + 12, panelWidth, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return this.drawSlotSelectionModeControls(graphics, step, SlotTarget.SOURCE, x, bottom + 4, panelWidth, clip, mouseX, mouseY);
    }

    /**
     * Mirror of drawSourceSlotPicker for the target side, using targetScope and SlotTarget.TARGET.
     */
    private int drawTargetSlotPicker(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        CyanInventoryScope scope = targetScope(step);
        graphics.drawTextWithShadow(this.font, this.slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = this.drawScopedSlotLayout(graphics, step, scope, x, y + 12, panelWidth, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(this.catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return this.drawSlotSelectionModeControls(graphics, step, SlotTarget.TARGET, x, bottom + 4, panelWidth, clip, mouseX, mouseY);
    }

    /**
     * Draws nine buttons labelled 1 to 9 for hotbar slots 0 to 8. Button width is (panelWidth -
     * 16) / 9 clamped to 18..28, so panelWidth 200 gives 20 px buttons in a 196 px row. Returns 24
     * px below y.
     */
    private int drawHotbarParameter(final NeoForge26DrawContext graphics, final EditorStep step, int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 2;
        int buttonW = Math.max(18, Math.min(28, (panelWidth - gap * 8) / 9));

        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            this.drawButton(graphics, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            this.addVisibleButton(button, clip, () -> {
                this.pushUndo();
                // A click replaces the step's hotbar slots with a one-element list and mode ANY.
                // The highlight, however, reads step.hotbarSlot.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                this.commitDraft(this.selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Lays out a clickable player figure on a five-column grid. The hat spans columns 1-2 on top.
     * The middle row holds the left sleeve, the jacket across columns 1-2, and the right sleeve.
     * The cape sits in column 4 and spans the middle and leg rows. The pants are in columns 1 and
     * 2, and the main hand buttons run across columns 0-3 below.
     */
    private int drawPlayerOptionsParameter(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y, final int panelWidth, final Rect clip, final int mouseX, final int mouseY) {
        int gap = 4;
        // Worked example: panelWidth 200 gives partW 36, a total width of 196 and a 2 px centring
        // offset. Rows then start at y, y + 28 and y + 76, the hand buttons at y + 114, and the
        // method returns y + 138.
        int partW = clamp((panelWidth - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (panelWidth - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        int handY = legsY + legH + gap;

        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        this.drawPlayerPartButton(graphics, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        int handAreaW = partW * 4 + gap * 3;
        // With partW 36 the hand area is 156 px and each hand button is 76 px, separated by one
        // gap.
        int handButtonW = (handAreaW - gap) / 2;
        this.drawMainHandButton(graphics, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        this.drawMainHandButton(graphics, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * Only the cape passes a label. A null label draws an empty shell, so the button's position
     * and shape alone identify the part.
     */
    private void drawPlayerPartButton(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final Rect button,
        final Component label,
        final boolean active,
        final int mouseX,
        final int mouseY,
        final Runnable toggle
    ) {
        if (label == null) {
            this.drawButtonShell(graphics, button, active, false, mouseX, mouseY);
        } else {
            this.drawButtonLeft(graphics, button, label, active, false, mouseX, mouseY);
        }
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            toggle.run();
            this.commitDraft(this.selectedDraft());
        });
    }

    /**
     * A full-width labelled toggle using the same undo, toggle and commit sequence. Returns y
     * below the button plus a 4 px gap, so calls can be stacked.
     */
    private int drawPlayerOptionToggle(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final int x,
        final int y,
        final int panelWidth,
        final int buttonHeight,
        final Component label,
        final boolean active,
        final int mouseX,
        final int mouseY,
        final Runnable toggle
    ) {
        Rect button = new Rect(x, y, panelWidth, buttonHeight);
        this.drawButtonLeft(graphics, button, label, active, false, mouseX, mouseY);
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            toggle.run();
            this.commitDraft(this.selectedDraft());
        });
        return y + buttonHeight + 4;
    }

    /**
     * Two equal buttons, each at least 52 px, with a 4 px gap. Below a panelWidth of 108 the
     * minimum wins and the pair is wider than panelWidth. Returns 22 px below y.
     */
    private int drawMainHandChoice(final NeoForge26DrawContext graphics, final EditorStep step, final Rect clip, final int x, final int y, final int panelWidth, final int mouseX, final int mouseY) {
        int buttonW = Math.max(52, (panelWidth - 4) / 2);
        this.drawMainHandButton(graphics, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        this.drawMainHandButton(graphics, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * Highlighted when step.mainHand equals this hand, and a click sets it to this hand, so the
     * LEFT and RIGHT buttons act as a pair where exactly one value is stored.
     */
    private void drawMainHandButton(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final Rect clip,
        final Rect button,
        final CyanPlayerMainHand hand,
        final Component label,
        final int mouseX,
        final int mouseY
    ) {
        this.drawButtonLeft(graphics, button, label, step.mainHand == hand, false, mouseX, mouseY);
        this.addVisibleButton(button, clip, () -> {
            this.pushUndo();
            step.mainHand = hand;
            this.commitDraft(this.selectedDraft());
        });
    }

    /**
     * Paints a fixed-size figure spanning about 56 px wide and from 2 px above y to 84 px below
     * it. Filled body parts come first, then an outline per skin layer in one colour when enabled
     * and another when not, then a frame on the main hand side. Offsets are absolute and do not
     * scale.
     */
    private void drawPlayerOptionsPreview(final NeoForge26DrawContext graphics, final EditorStep step, final int x, final int y) {
        graphics.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        graphics.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        graphics.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        graphics.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        graphics.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        graphics.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(graphics, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(graphics, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(graphics, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(graphics, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(graphics, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(graphics, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(graphics, x + 48, y + 24, 8, 42, step.skinCape);
        // LEFT frames the arm drawn at x + 4; every other value frames the one at x + 38.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(graphics, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(final NeoForge26DrawContext graphics, final int x, final int y, final int w, final int h, final boolean enabled) {
        this.drawBorder(graphics, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final CyanInventoryScope scope,
        final int x,
        final int y,
        final int panelWidth,
        final Rect clip,
        final int mouseX,
        final int mouseY,
        final SlotTarget target
    ) {
        // Only CONTAINER scope uses the container layout; every other scope falls back to the
        // player inventory layout.
        return scope == CyanInventoryScope.CONTAINER
            ? this.drawContainerLayout(graphics, step, x, y, panelWidth, clip, mouseX, mouseY, target)
            : this.drawPlayerInventoryLayout(graphics, step, x, y, panelWidth, clip, mouseX, mouseY, target);
    }

    /**
     * Draws three buttons choosing ANY, ALL or NONE for the given side, each at least 24 px wide
     * and 16 px tall with 2 px gaps. Keys and modes are paired by index, so both arrays must keep
     * the same order. Returns 20 px below y.
     */
    private int drawSlotSelectionModeControls(
        final NeoForge26DrawContext graphics,
        final EditorStep step,
        final SlotTarget target,
        final int x,
        final int y,
        final int panelWidth,
        final Rect clip,
        final int mouseX,
        final int mouseY
    ) {
        String[] keys = {
            "screen.cyankeys.parameter.slot_selection.any",
            "screen.cyankeys.parameter.slot_selection.all",
            "screen.cyankeys.parameter.slot_selection.none"
        };
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        int btnW = Math.max(24, (panelWidth - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            this.drawButtonLeft(graphics, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            this.addVisibleButton(btn, clip, () -> {
                this.pushUndo();
                step.slotMode(target, mode);
                this.commitDraft(this.selectedDraft());
            });
        }
        return y + 20;
    }

    /**
     * Chooses which side of a step a shared drawing or mutation method works on, through calls
     * such as step.containerIndex(target) and step.slotMode(target).
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Uses half-open bounds: Rect(10, 10, 20, 20) contains (10, 10) and (29, 29) but not (30,
         * 30).
         */
        boolean contains(final int px, final int py) {
            return px >= this.x && px < this.x + this.w && py >= this.y && py < this.y + this.h;
        }
    }

    /**
     * Pairs a hit area with its click callback. Instances are created as controls are drawn and
     * collected in uiButtons.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

}
