/*
 * Draws the parameter panel of a keybind editor screen: a clipped, scrollable list of collapsible
 * cards, one for each visible parameter of the selected step's action type. Each expanded card
 * hands its body to a drawer chosen by parameter kind. Drawing and hit-testing happen in the same
 * pass, because each drawer paints its controls and also registers a UiButton (rect plus click
 * action) in uiButtons. Edit actions call pushUndo, then change the EditorStep, then call
 * commitDraft(selectedDraft()), in that order. Scroll offsets persist between frames and are
 * clamped each time they are drawn.
 */
package dev.brinonix.cyankeys.platform.fabric262;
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

final class CyanKeysConfigScreen extends Screen {
    /**
     * Built once per screen instance; action types are looked up by step.actionIndex and container
     * types by absolute list index.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(
            Fabric26CyanContainerTypes.build()
    );

    /**
     * Hit areas collected while drawing; each pairs a rectangle with the Runnable to run when it
     * is clicked.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();

    /**
     * Pixel offset of the parameter list; it may be set to any value elsewhere because
     * drawParameterSection clamps it to [0, maxScroll] before use.
     */
    private int parameterScroll;
    /**
     * Content height measured at the end of the previous draw; the first frame sees 0, so
     * scrolling stays disabled until one frame has been measured.
     */
    private int parameterContentHeight;
    /**
     * Counted in rows, not pixels, and shared by the From and To columns so both scroll together.
     */
    private int containerScroll;
    /**
     * Overwritten with the container list rectangle on every draw of the container choices.
     */
    private Rect containerListBounds;

    /**
     * Selects which side of a step a shared picker reads and writes.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains px 14 but not 15.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private void drawParameterSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW,
            int bottomY, int mouseX, int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        // The frame starts 18 px below the title and ends 8 px above bottomY, since its height is
        // bottomY - y - 26.
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);
        // The viewport is the frame minus 6 px padding top and bottom; with 300 px of content and
        // list.h 200, maxScroll is 300 - 188 = 112.
        int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, list.h - 12));
        parameterScroll = clamp(parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - parameterScroll;
        // The scissor is inset 1 px so scrolled content never paints over the frame border.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY,
                -6250336);
        // The description line takes 22 px before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters are skipped entirely, so they add no height to
            // parameterContentHeight.
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            // Each card returns the y below itself, which stacks the cards.
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }
        context.disableScissor();
        // Measured height of this frame's content, used to bound scrolling on the next frame
        parameterContentHeight = cursorY - (list.y + 6 - parameterScroll);
    }

    /**
     * Returns the y after the card: a collapsed card uses 26 px (22 px header plus 4 px gap), and
     * an expanded card adds its body plus 8 px.
     */
    private int drawParameterCard(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter,
            Rect list, int y, int mouseX, int mouseY) {
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h,
                header.contains(mouseX, mouseY) ? -2010099883 : -1440472028);
        drawBorder(context, header.x, header.y, header.w, header.h, -1441722095);
        // The "v " or "> " prefix marks the expanded or collapsed state.
        context.drawTextWithShadow(font,
                Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())),
                header.x + 6, header.y + 7, -1);
        // Only clickable while the header overlaps the visible list area
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            // Expanding or collapsing a card calls init() but neither pushUndo nor commitDraft, so
            // it does not change the draft.
            uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                init();
            }));
        }
        y += 26;
        if (!expanded) {
            return y;
        }
        // The body is inset 12 px from each side of the list.
        int contentX = list.x + 12;
        int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                String[] modeKeys = {
                        "screen.cyankeys.parameter.slot_ref.item",
                        "screen.cyankeys.parameter.slot_ref.slot",
                        "screen.cyankeys.parameter.slot_ref.hotbar"
                };
                // Three buttons with two 2 px gaps: contentW 200 gives (196)/3 = 65 each, for 199
                // px in total.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++) {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    // Copies the loop index into an effectively final local so the lambda can
                    // capture it; indices 0..2 follow the order of modeKeys.
                    int mode = i;
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i,
                            false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> {
                        pushUndo();
                        step.slotReferenceMode = mode;
                        commitDraft(selectedDraft());
                    });
                }
                y += 24;
                break;
            }
            case SWAP_ITEMS:
                y = drawSwapItemsToggle(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SLOT_SELECTION_MODE:
                y = drawTransferSlotSelectionModeControls(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case ITEM_FILTER:
                y = drawItemFilterParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case CONTAINER_TYPE:
                y = drawContainerChoices(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case SOURCE_SLOT:
                y = drawSourceSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case TARGET_SLOT:
                y = drawTargetSlotPicker(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case HOTBAR_SLOT:
                y = drawHotbarParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_OPTIONS:
                y = drawPlayerOptionsParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            case PLAYER_ANIMATION_MODE:
                y = drawPlayerAnimationModeParameter(context, step, contentX, y, contentW, list, mouseX, mouseY);
                break;
            // Unlike the other drawers, this one is not given the clip rectangle.
            case DELAY_TICKS:
                y = drawDelayControls(context, step, contentX, y, contentW, mouseX, mouseY);
                break;
            // Both text kinds share one drawer, which receives the parameter itself.
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
                break;
            // Any other kind gets no body, but an expanded card still adds 8 px below.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Draws From and To columns of container types that share one row scroll, with six 21 px rows
     * visible. A scrollbar is added when there are more than six types. Grid controls follow when
     * either selected container reports configurable().
     */
    private int drawContainerChoices(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // Measured in rows: 10 types give maxScroll 4, and six or fewer give 0 and no scrollbar.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // The To column gets whatever remains, so no pixel is lost: columnW 201 gives From 97 and
        // To 201 - 97 - 6 = 98. The 36 px minimum can push To past columnW when space is tight.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, listClip, SlotTarget.TARGET,
                mouseX, mouseY);
        if (maxScroll > 0) {
            // Scrollbar track and thumb along the right edge of the list
            int trackH = listH - 4;
            // The thumb is proportional to the visible share, with a minimum of 12 px: listH 126
            // gives trackH 122, and 10 types give 122 * 6 / 10 = 73.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            // With containerScroll 2 of maxScroll 4, the thumb sits at listY + 2 + (122 - 73) * 2
            // / 4 = listY + 26.
            int thumbY = listY + 2 + (trackH - thumbH) * containerScroll / maxScroll;
            // The track occupies the rightmost 3 px of the whole list, over the To column's right
            // edge.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 1157627903);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, -1426063361);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable()
                || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Draws only the six rows starting at containerScroll; the loop stops early when fewer types
     * remain.
     */
    private void drawContainerChoiceColumn(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, -1441524716);
        drawBorder(context, x, y, columnW, listH, -1435642152);
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows sit 1 px inside the border and are itemH - 1 tall, which leaves a 1 px
            // separator between them.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // Compares the absolute catalog index, not the row, so the highlight follows the item
            // while scrolling.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            // Buttons are clipped to the container list rather than the card, and clampTargetSlot
            // runs after the index changes and before the commit.
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, -1);
        // The slot layout starts 12 px below the scope label and returns its bottom edge.
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY,
                SlotTarget.SOURCE);
        // The selection mode gets its own card when the action has that parameter
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX,
                mouseY);
    }

    private int drawTargetSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        // Mirrors drawSourceSlotPicker for the TARGET side, including the inline selection-mode
        // row when no dedicated card exists.
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY,
                SlotTarget.TARGET);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX,
                mouseY);
    }

    private int drawHotbarParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        int gap = 2;
        // Nine buttons with 2 px gaps, each between 18 and 28 px wide: columnW 200 gives (200 -
        // 16) / 9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            // Labels show 1 to 9 for slot indices 0 to 8.
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false,
                    mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces any multi-slot selection with this single slot and mode ANY.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Five-column grid: columns 0 and 3 are the sleeves, columns 1 and 2 hold the hat, jacket and
     * pants, and column 4 is the cape. The hand row spans columns 0 to 3.
     */
    private int drawPlayerOptionsParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW,
            Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // Each column is 20 to 46 px wide; columnW 200 gives 36, totalW 196, and baseX offset 2,
        // which centers the grid.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        int handY = legsY + legH + gap;
        // Skin layer toggles laid out like a player figure, with the cape to the right
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat,
                mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve,
                mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null,
                step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null,
                step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        // The cape is as tall as the arm and leg rows together, including the gap between them.
        drawPlayerPartButton(context, step, clip,
                new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"),
                step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null,
                step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null,
                step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        int handAreaW = partW * 4 + gap * 3;
        // The two hand buttons split the first four columns: with partW 36, handAreaW is 156 and
        // each button is 76 px wide.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT,
                Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18),
                CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * Without a label only the button shell is drawn; the toggle flips one field between pushUndo
     * and commitDraft.
     */
    private void drawPlayerPartButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button,
            Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        if (label == null) {
            drawButtonShell(context, button, active, false, mouseX, mouseY);
        } else {
            drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        }
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
    }

    /**
     * Returns the y below the button plus 4 px, so repeated calls stack the toggles.
     */
    private int drawPlayerOptionToggle(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int w,
            int h, Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    private int drawMainHandChoice(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW,
            int mouseX, int mouseY) {
        // Each button is at least 52 px wide, and the two are separated by 4 px.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT,
                Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT,
                Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button,
            CyanPlayerMainHand hand, Component label, int mouseX, int mouseY) {
        // The button is highlighted when it matches step.mainHand; clicking it sets that hand.
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed-size figure at (x, y); the hat outline starts 2 px above y, so callers need
     * room above it.
     */
    private void drawPlayerOptionsPreview(Fabric26DrawContext context, EditorStep step, int x, int y) {
        // Body parts
        context.fill(x + 22, y + 18, x + 38, y + 42, -11112067);
        context.fill(x + 6, y + 20, x + 20, y + 54, -11112067);
        context.fill(x + 40, y + 20, x + 54, y + 54, -11112067);
        context.fill(x + 22, y, x + 38, y + 16, -9732470);
        context.fill(x + 22, y + 44, x + 36, y + 82, -11573131);
        context.fill(x + 38, y + 44, x + 52, y + 82, -11573131);
        // Skin layer outlines
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // Highlight the main-hand arm
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, -11930);
    }

    private void drawLayerOutline(Fabric26DrawContext context, int x, int y, int w, int h, boolean enabled) {
        // Chooses between two outline colors depending on whether the layer is enabled.
        drawBorder(context, x, y, w, h, enabled ? -9578792 : -11184811);
    }

    private int drawScopedSlotLayout(Fabric26DrawContext context, EditorStep step, CyanInventoryScope scope, int x,
            int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // CONTAINER scope draws the container layout, and every other scope draws the player
        // inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, SlotTarget target, int x,
            int y, int columnW, Rect clip, int mouseX, int mouseY) {
        String[] keys = {
                "screen.cyankeys.parameter.slot_selection.any",
                "screen.cyankeys.parameter.slot_selection.all",
                "screen.cyankeys.parameter.slot_selection.none"
        };
        // Must stay parallel to keys, since both arrays are read with the same index.
        CyanSlotSelectionMode[] modes = {
                CyanSlotSelectionMode.ANY,
                CyanSlotSelectionMode.ALL,
                CyanSlotSelectionMode.NONE
        };
        // Buttons are 16 px tall and at least 24 px wide; the method returns y + 20, leaving a 4
        // px gap below the row.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX,
                    mouseY);
            addVisibleButton(btn, clip, () -> {
                pushUndo();
                // Writes only the side named by target, so source and target modes are
                // independent.
                step.slotMode(target, mode);
                commitDraft(selectedDraft());
            });
        }
        return y + 20;
    }
}
