/*
 * Draws the parameter panel of a keybind editor screen, where each parameter of the selected
 * step's action type appears as a collapsible card with controls for editing the step. The drawing
 * methods lay out controls top to bottom. Each takes a starting y and returns the y where the next
 * element should begin. Alongside drawing, each control adds its rectangle and a click handler to
 * uiButtons. Every handler follows the same order: pushUndo(), then change the EditorStep, then
 * commitDraft(selectedDraft()). That way the undo snapshot holds the state from before the edit.
 * Scroll offsets and the measured content height are kept in fields, so they carry over from one
 * frame to the next.
 */
package dev.brinonix.cyankeys.platform.fabric26;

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
     * The catalog is built once for each screen instance. Action indices, parameter lists and
     * container indices stored in steps are positions in these catalog lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Holds the clickable areas added during drawing. Each entry pairs a rectangle with the action
     * it runs.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Pixel offset of the parameter list. It is clamped against parameterContentHeight every time
     * the list is drawn.
     */
    private int parameterScroll;
    /**
     * Content height measured at the end of the previous draw. The scroll clamp therefore uses
     * last frame's height.
     */
    private int parameterContentHeight;
    /**
     * Row offset shared by both container columns, so the source and target lists always scroll
     * together.
     */
    private int containerScroll;
    /**
     * Rectangle of the container list from the last draw. It is null until a CONTAINER_TYPE card
     * has been drawn expanded.
     */
    private Rect containerListBounds;

    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Screen-space rectangle given as left, top, width and height.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Uses half-open bounds: the left and top edges are inside, the right and bottom edges are
         * not. For example, Rect(10,10,5,5) contains x values 10 through 14.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private void drawParameterSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        EditorStep step = draft.selectedStep();
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.parameters"), x, y);
        Rect list = new Rect(x, y + 18, columnW, bottomY - y - 26);
        drawListFrame(context, list.x, list.y, list.w, list.h);
        // Scroll range is content height minus the usable list height (the list height less 12 px
        // of padding). For example, content 300 in a list 200 tall gives 300 - 188 = 112. Content
        // that fits gives 0.
        int maxScroll = Math.max(0, parameterContentHeight - Math.max(0, list.h - 12));
        parameterScroll = clamp(parameterScroll, 0, maxScroll);
        int cursorY = list.y + 6 - parameterScroll;
        // The scissor is inset 1 px on each side so that cards scrolled past the edge never draw
        // over the frame border.
        context.enableScissor(list.x + 1, list.y + 1, list.x + list.w - 1, list.y + list.h - 1);
        context.drawTextWithShadow(font, Component.translatable(actionType.descriptionKey()), list.x + 8, cursorY, 0xFFA0A0A0);
        // Leaves 22 px below the action description before the first card.
        cursorY += 22;
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Parameters hidden for the step's current settings get no card and take up no height.
            if (!step.isParameterVisible(parameter.kind(), catalog)) continue;
            cursorY = drawParameterCard(context, step, parameter, list, cursorY, mouseX, mouseY);
        }
        context.disableScissor();
        // The height is measured from the unscrolled position of the first text line, so the
        // scroll offset cancels out. The next frame uses this value to clamp parameterScroll.
        parameterContentHeight = cursorY - (list.y + 6 - parameterScroll);
    }

    /**
     * Draws a 22 px header, which toggles the card on click. If the card is expanded, it then
     * draws the controls for the parameter's kind. It returns y + 26 when collapsed, or the
     * controls' bottom + 8 when expanded.
     */
    private int drawParameterCard(Fabric26DrawContext context, EditorStep step, CyanKeyActionParameter parameter, Rect list, int y, int mouseX, int mouseY) {
        Rect header = new Rect(list.x + 6, y, list.w - 12, 22);
        boolean expanded = step.isParameterExpanded(parameter);
        context.fill(header.x, header.y, header.x + header.w, header.y + header.h, header.contains(mouseX, mouseY) ? 0x88304F55 : 0xAA242424);
        drawBorder(context, header.x, header.y, header.w, header.h, 0xAA111111);
        context.drawTextWithShadow(font, Component.literal(expanded ? "v " : "> ").append(Component.translatable(parameter.translationKey())), header.x + 6, header.y + 7, 0xFFFFFFFF);
        // The toggle is registered only when the header overlaps the list vertically. Headers
        // scrolled fully out of view cannot be clicked.
        if (header.y + header.h >= list.y && header.y <= list.y + list.h) {
            uiButtons.add(new UiButton(header, () -> {
                step.toggleParameter(parameter);
                // After toggling, init() is run again.
                init();
            }));
        }
        y += 26;
        if (!expanded) return y;
        int contentX = list.x + 12;
        int contentW = list.w - 24;
        switch (parameter.kind()) {
            case SLOT_REFERENCE_MODE: {
                String[] modeKeys = {"screen.cyankeys.parameter.slot_ref.item", "screen.cyankeys.parameter.slot_ref.slot", "screen.cyankeys.parameter.slot_ref.hotbar"};
                // Splits the width into three buttons with 2 px gaps. For example, contentW 184
                // gives btnW 60 at offsets 0, 62 and 124. The chosen index, 0 to 2, is stored in
                // the same order as modeKeys.
                int btnW = (contentW - 4) / 3;
                for (int i = 0; i < 3; i++) {
                    Rect btn = new Rect(contentX + i * (btnW + 2), y, btnW, 18);
                    int finalI = i;
                    drawButtonLeft(context, btn, Component.translatable(modeKeys[i]), step.slotReferenceMode == i, false, mouseX, mouseY);
                    addVisibleButton(btn, list, () -> { pushUndo(); step.slotReferenceMode = finalI; commitDraft(selectedDraft()); });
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
            case DELAY_TICKS:
                y = drawDelayControls(context, step, contentX, y, contentW, mouseX, mouseY);
                break;
            case COMMAND_TEXT:
            case CHAT_TEXT:
                y = drawTextParameter(context, step, parameter, contentX, y, contentW, list);
                break;
            // Kinds without a case show only their header, even when expanded.
            default:
                break;
        }
        return y + 8;
    }

    /**
     * Shows source and target container lists side by side, 6 rows of 21 px (126 px in total).
     * Both lists share containerScroll. It adds grid controls below when either chosen container
     * is configurable.
     */
    private int drawContainerChoices(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        // Scroll is counted in rows, not pixels. For example, 10 types give a maximum of 4 rows.
        int maxScroll = Math.max(0, types.size() - visibleCount);
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // The source column gets half of the width after the gap, but at least 36 px. The target
        // column gets the rest. For example, columnW 200 gives 97 and 97, with the target starting
        // at x + 103.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.from"), x, y, 0xFFFFFFFF);
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.parameter.transfer.to"), toX, y, 0xFFFFFFFF);
        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, listClip, SlotTarget.TARGET, mouseX, mouseY);
        if (maxScroll > 0) {
            int trackH = listH - 4;
            // The thumb is proportional to the visible fraction, with a minimum of 12 px. For
            // example, with 10 types the thumb is 122*6/10 = 73. At scroll 2 of 4 it sits
            // (122-73)*2/4 = 24 px below the top of the track.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + (trackH - thumbH) * containerScroll / maxScroll;
            // The scrollbar is drawn inside the right edge of the whole list, over the target
            // column.
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }
        y = listY + listH + 4;
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    /**
     * Fills and borders one column, then draws up to 6 rows starting at containerScroll. The loop
     * stops early when the list runs out of types.
     */
    private void drawContainerChoiceColumn(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            // Rows are inset 1 px and are 20 px tall inside a 21 px pitch, leaving a 1 px
            // separator between them.
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // The target slot is clamped after the container changes and before the commit.
                // This happens because the new container can have a different slot layout.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    /**
     * Draws the scope label, then the slot layout 12 px below it. The mode buttons are added
     * inline only when the action has no separate SLOT_SELECTION_MODE parameter, so they never
     * appear twice.
     */
    private int drawSourceSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip,
            int mouseX, int mouseY) {
        // Mirrors the source picker but uses the target scope and SlotTarget.TARGET.
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(font, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, 0xFFFFFFFF);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) {
            return bottom + 4;
        }
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 2;
        // Fits nine buttons with 2 px gaps, keeping each width between 18 and 28. For example,
        // columnW 200 gives (200-16)/9 = 20.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            int selectedSlot = slot;
            // The labels run from 1 to 9, while slot indices run from 0 to 8. Highlighting reads
            // step.hotbarSlot.
            drawButton(context, button, Component.literal(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // A click replaces the selection with a single slot, using ANY mode.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    /**
     * Arranges toggles in the shape of a player on a five-column grid. Arms are in columns 0 and
     * 3, the jacket spans columns 1 to 2, and the head sits above the jacket. The cape in column 4
     * spans the arm and leg rows, and the legs are in columns 1 and 2. Main-hand buttons go below.
     */
    private int drawPlayerOptionsParameter(Fabric26DrawContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // For example, columnW 200 gives partW (200-16)/5 = 36 and totalW 196, so the figure is
        // centred 2 px from x.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // The rows stack with 4 px gaps. The head is 24, the arms 44 and the legs 34, so handY is
        // y + 114 and the method returns y + 138.
        int handY = legsY + legH + gap;
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), Component.literal("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);
        int handAreaW = partW * 4 + gap * 3;
        // The two hand buttons share the width of the first four columns, split by one gap.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    /**
     * A null label draws only the button shell, which is used for the unlabeled body parts. The
     * toggle runnable flips the matching flag on the step.
     */
    private void drawPlayerPartButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button, Component label,
            boolean active, int mouseX, int mouseY, Runnable toggle) {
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
     * Draws one labeled toggle row and returns the y below it with 4 px of spacing.
     */
    private int drawPlayerOptionToggle(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int w, int h,
            Component label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        return y + h + 4;
    }

    private int drawMainHandChoice(Fabric26DrawContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY) {
        // Each button gets half the width after a 4 px gap, but at least 52 px. This can run past
        // columnW in narrow columns.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, Component.literal("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, Component.literal("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    /**
     * The button shows as selected when the step's main hand equals hand. A click sets that hand.
     */
    private void drawMainHandButton(Fabric26DrawContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, Component label, int mouseX, int mouseY) {
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed 60 by 84 px figure at x, y. Each layer outline is coloured by its flag. A gold
     * border marks the main-hand arm, on the left arm for LEFT and on the right arm otherwise.
     */
    private void drawPlayerOptionsPreview(Fabric26DrawContext context, EditorStep step, int x, int y) {
        context.fill(x + 22, y + 18, x + 38, y + 42, 0xFF56717D);
        context.fill(x + 6, y + 20, x + 20, y + 54, 0xFF56717D);
        context.fill(x + 40, y + 20, x + 54, y + 54, 0xFF56717D);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, 0xFF4F6875);
        context.fill(x + 38, y + 44, x + 52, y + 82, 0xFF4F6875);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(Fabric26DrawContext context, int x, int y, int w, int h, boolean enabled) {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    /**
     * The CONTAINER scope uses the container layout. Every other scope uses the player inventory
     * layout.
     */
    private int drawScopedSlotLayout(Fabric26DrawContext context, EditorStep step, CyanInventoryScope scope, int x, int y,
            int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(Fabric26DrawContext context, EditorStep step, SlotTarget target,
            int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The keys and modes arrays are matched by index, so their order must stay the same.
        String[] keys = {
                "screen.cyankeys.parameter.slot_selection.any",
                "screen.cyankeys.parameter.slot_selection.all",
                "screen.cyankeys.parameter.slot_selection.none"
        };
        CyanSlotSelectionMode[] modes = {
                CyanSlotSelectionMode.ANY,
                CyanSlotSelectionMode.ALL,
                CyanSlotSelectionMode.NONE
        };
        // Splits the width into three buttons with 2 px gaps and a minimum of 24 px each. The row
        // is 16 px tall, and the method returns y + 20.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, Component.translatable(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> { pushUndo(); step.slotMode(target, mode); commitDraft(selectedDraft()); });
        }
        return y + 20;
    }

}
