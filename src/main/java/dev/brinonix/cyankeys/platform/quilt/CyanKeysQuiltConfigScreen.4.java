/*
 * Draws the parameter editors for one keybind step: paired source and target container lists, slot
 * pickers, slot selection mode buttons, a hotbar row, player skin-layer and main-hand toggles, a
 * swap toggle and custom grid size steppers. Each draw method lays out its controls from an x, y
 * and column width and returns the y just below them, so callers stack sections by passing that
 * value on. Every clickable control is drawn and then registered through addVisibleButton or
 * addVisibleSmallButton with a clip rect. Each action runs in the same order: pushUndo, change the
 * EditorStep, then commitDraft(selectedDraft()).
 */
package dev.brinonix.cyankeys.platform.quilt;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_437;

final class CyanKeysQuiltConfigScreen extends class_437 {

    /**
     * Built once per screen instance. The order of containerTypes() defines the indices that
     * step.containerIndex stores, so rows and saved choices line up only while that order is
     * stable.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * Index of the first visible container row. One value is shared by the source and target
     * columns, so both lists always scroll together.
     */
    private int containerScroll;
    /**
     * Rewritten on every drawContainerChoices call with the latest list area, which spans both
     * columns and is 126 px high.
     */
    private Rect containerListBounds;

    /**
     * Says which of the step's selections a control edits; it is passed through to
     * step.containerIndex and step.slotMode.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: the right and bottom edges are excluded. For Rect(10,10,5,5), (14,14)
         * is inside and (15,10) is not.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private int drawContainerChoices(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        java.util.List<CyanTargetContainerType> types = catalog.containerTypes();
        int visibleCount = 6;
        int itemH = 21;
        int listH = visibleCount * itemH;
        int maxScroll = Math.max(0, types.size() - visibleCount);
        // Clamped on every draw so a shorter catalog can't leave the scroll past the end. With 10
        // types maxScroll is 4; with 6 or fewer it is 0 and no scrollbar appears.
        containerScroll = clamp(containerScroll, 0, maxScroll);
        int gap = 6;
        // Splits the width into two columns with a 6 px gap. At columnW 200, column is 97, toX is
        // x+103 and the target column is also 97. At columnW 50, the 36 px floor leaves the target
        // column only 8 px.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;

        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.to"), toX, y, -1);

        int listY = y + 13;
        Rect listClip = new Rect(x, listY, columnW, listH);
        this.containerListBounds = listClip;
        drawContainerChoiceColumn(context, step, x, listY, column, listH, listClip, SlotTarget.SOURCE, mouseX, mouseY);
        drawContainerChoiceColumn(context, step, toX, listY, columnW - column - gap, listH, listClip, SlotTarget.TARGET, mouseX, mouseY);

        if (maxScroll > 0) {
            int trackH = listH - 4;
            // Thumb size is proportional to the visible share. With 10 types, trackH is 122 and
            // thumbH is 122*6/10 = 73. At containerScroll 4 the thumb starts 49 px down, so its
            // bottom meets the track end at listY+124.
            int thumbH = Math.max(12, trackH * visibleCount / types.size());
            int thumbY = listY + 2 + ((trackH - thumbH) * containerScroll / maxScroll);
            context.fill(x + columnW - 5, listY + 2, x + columnW - 2, listY + listH - 2, 0x44FFFFFF);
            context.fill(x + columnW - 5, thumbY, x + columnW - 2, thumbY + thumbH, 0xAAFFFFFF);
        }

        y = listY + listH + 4;
        // The grid steppers appear when either the source or the target selection is configurable.
        if (selectedContainer(step, SlotTarget.SOURCE).configurable() || selectedContainer(step, SlotTarget.TARGET).configurable()) {
            y = drawCustomGridControls(context, step, x, y, columnW, clip, mouseX, mouseY);
        }
        return y;
    }

    private void drawContainerChoiceColumn(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, int listH, Rect listClip, SlotTarget target, int mouseX, int mouseY) {
        java.util.List<CyanTargetContainerType> types = catalog.containerTypes();
        int itemH = 21;
        int visibleCount = 6;
        context.fill(x, y, x + columnW, y + listH, 0xAA141414);
        drawBorder(context, x, y, columnW, listH, 0xAA6DD6D8);
        // Stops at the end of the list when fewer than six types remain past the scroll offset, so
        // rows are never drawn for missing indices.
        for (int i = 0; i < visibleCount && containerScroll + i < types.size(); i++) {
            int index = containerScroll + i;
            CyanTargetContainerType type = types.get(index);
            Rect rowRect = new Rect(x + 1, y + i * itemH + 1, columnW - 2, itemH - 1);
            // Highlighting compares the absolute catalog index, not the row position, so a
            // selection stays marked correctly while scrolling.
            boolean selected = step.containerIndex(target) == index;
            drawButtonLeft(context, rowRect, containerButtonLabel(type, step), selected, false, mouseX, mouseY);
            // Rows are clipped to listClip, which covers both columns. The lambda captures its own
            // index and target for each row.
            addVisibleButton(rowRect, listClip, () -> {
                pushUndo();
                step.containerIndex(target, index);
                // clampTargetSlot runs after the container changes, because a different container
                // can have a different slot layout.
                clampTargetSlot(step);
                commitDraft(selectedDraft());
            });
        }
    }

    private int drawSourceSlotPicker(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanInventoryScope scope = sourceScope(step);
        context.drawTextWithShadow(this.field_22793, slotScopeLabel(scope, step, SlotTarget.SOURCE), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.SOURCE);
        // If the step has a SLOT_SELECTION_MODE parameter, no mode buttons are drawn here and only
        // 4 px of spacing is added below the layout.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) return bottom + 4;
        return drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawTargetSlotPicker(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        CyanInventoryScope scope = targetScope(step);
        context.drawTextWithShadow(this.field_22793, slotScopeLabel(scope, step, SlotTarget.TARGET), x, y, -1);
        int bottom = drawScopedSlotLayout(context, step, scope, x, y + 12, columnW, clip, mouseX, mouseY, SlotTarget.TARGET);
        // Same rule as the source picker: the step's SLOT_SELECTION_MODE parameter decides whether
        // the mode row is skipped.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SLOT_SELECTION_MODE)) return bottom + 4;
        return drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, x, bottom + 4, columnW, clip, mouseX, mouseY);
    }

    private int drawHotbarParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 2;
        // Button width is kept within 18 to 28 px. At columnW 200, (200-16)/9 gives 20. At columnW
        // 300 it gives 31, capped to 28, for a 268 px row.
        int buttonW = Math.max(18, Math.min(28, (columnW - gap * 8) / 9));
        for (int slot = 0; slot < 9; slot++) {
            Rect button = new Rect(x + slot * (buttonW + gap), y, buttonW, 18);
            // Copies the loop variable into an effectively final local so each lambda keeps its
            // own slot number.
            int selectedSlot = slot;
            drawButton(context, button, class_2561.method_43470(Integer.toString(slot + 1)), step.hotbarSlot == slot, false, mouseX, mouseY);
            addVisibleButton(button, clip, () -> {
                pushUndo();
                // Clicking replaces the whole hotbar selection with the single clicked slot and
                // resets the mode to ANY. The button label is shown one-based, while the stored
                // slot is zero-based.
                step.setHotbarSlots(List.of(selectedSlot), CyanSlotSelectionMode.ANY);
                commitDraft(selectedDraft());
            });
        }
        return y + 24;
    }

    private int drawPlayerOptionsParameter(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 4;
        // Five equal columns form a body outline: left sleeve, two body columns, right sleeve,
        // then the cape. At columnW 200, partW is 36, totalW is 196 and the figure is centred with
        // baseX = x+2.
        int partW = clamp((columnW - gap * 4) / 5, 20, 46);
        int totalW = partW * 5 + gap * 4;
        int baseX = x + Math.max(0, (columnW - totalW) / 2);
        int bodyW = partW * 2 + gap;
        int headH = 24;
        int middleY = y + headH + gap;
        int armH = 44;
        int legsY = middleY + armH + gap;
        int legH = 34;
        // Rows stack head 24, arms 44 and legs 34, each followed by a 4 px gap. That puts handY at
        // y+114, and the method returns y+138.
        int handY = legsY + legH + gap;

        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, y, bodyW, headH), null, step.skinHat, mouseX, mouseY, () -> step.skinHat = !step.skinHat);
        drawPlayerPartButton(context, step, clip, new Rect(baseX, middleY, partW, armH), null, step.skinLeftSleeve, mouseX, mouseY, () -> step.skinLeftSleeve = !step.skinLeftSleeve);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, middleY, bodyW, armH), null, step.skinJacket, mouseX, mouseY, () -> step.skinJacket = !step.skinJacket);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 3 + gap * 3, middleY, partW, armH), null, step.skinRightSleeve, mouseX, mouseY, () -> step.skinRightSleeve = !step.skinRightSleeve);
        // The cape sits in the fifth column and is stretched to the arm height plus the leg height
        // plus one gap. Its bottom therefore lines up with the legs.
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 4 + gap * 4, middleY, partW, armH + legH + gap), class_2561.method_43470("Cape"), step.skinCape, mouseX, mouseY, () -> step.skinCape = !step.skinCape);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW + gap, legsY, partW, legH), null, step.skinLeftPants, mouseX, mouseY, () -> step.skinLeftPants = !step.skinLeftPants);
        drawPlayerPartButton(context, step, clip, new Rect(baseX + partW * 2 + gap * 2, legsY, partW, legH), null, step.skinRightPants, mouseX, mouseY, () -> step.skinRightPants = !step.skinRightPants);

        int handAreaW = partW * 4 + gap * 3;
        // The two main-hand buttons share the width of the first four columns. At partW 36,
        // handAreaW is 156 and each button is 76 px.
        int handButtonW = (handAreaW - gap) / 2;
        drawMainHandButton(context, step, clip, new Rect(baseX, handY, handButtonW, 18), CyanPlayerMainHand.LEFT, class_2561.method_43470("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(baseX + handButtonW + gap, handY, handButtonW, 18), CyanPlayerMainHand.RIGHT, class_2561.method_43470("Right Main"), mouseX, mouseY);
        return handY + 24;
    }

    private void drawPlayerPartButton(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, Rect button, class_2561 label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        // Unlabelled parts are drawn as bare shells, whose active state is shown only by the
        // button styling. Only the cape passes a label.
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

    private int drawPlayerOptionToggle(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, int x, int y, int w, int h, class_2561 label, boolean active, int mouseX, int mouseY, Runnable toggle) {
        Rect button = new Rect(x, y, w, h);
        drawButtonLeft(context, button, label, active, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            toggle.run();
            commitDraft(selectedDraft());
        });
        // Returns the y of the next row, 4 px below this toggle.
        return y + h + 4;
    }

    private int drawMainHandChoice(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, int x, int y, int columnW, int mouseX, int mouseY) {
        // Each button has a 52 px floor. At columnW 100, (100-4)/2 gives 48, which is raised to
        // 52, so the pair spans 108 px, wider than the column.
        int buttonW = Math.max(52, (columnW - 4) / 2);
        drawMainHandButton(context, step, clip, new Rect(x, y, buttonW, 18), CyanPlayerMainHand.LEFT, class_2561.method_43470("Left Main"), mouseX, mouseY);
        drawMainHandButton(context, step, clip, new Rect(x + buttonW + 4, y, buttonW, 18), CyanPlayerMainHand.RIGHT, class_2561.method_43470("Right Main"), mouseX, mouseY);
        return y + 22;
    }

    private void drawMainHandButton(QuiltGuiGraphicsContext context, EditorStep step, Rect clip, Rect button, CyanPlayerMainHand hand, class_2561 label, int mouseX, int mouseY) {
        // Exactly one of the two buttons shows as active, the one whose hand equals step.mainHand.
        drawButtonLeft(context, button, label, step.mainHand == hand, false, mouseX, mouseY);
        addVisibleButton(button, clip, () -> {
            pushUndo();
            step.mainHand = hand;
            commitDraft(selectedDraft());
        });
    }

    /**
     * Draws a fixed figure of flat fills for the head, arms, body and legs, about 56 by 86 px from
     * (x, y-2). It then outlines each skin layer in teal when enabled and grey when disabled.
     */
    private void drawPlayerOptionsPreview(QuiltGuiGraphicsContext context, EditorStep step, int x, int y) {
        int skin = 0xFF56717D;
        int pants = 0xFF4F6875;
        context.fill(x + 22, y + 18, x + 38, y + 42, skin);
        context.fill(x + 6, y + 20, x + 20, y + 54, skin);
        context.fill(x + 40, y + 20, x + 54, y + 54, skin);
        context.fill(x + 22, y, x + 38, y + 16, 0xFF6B7E8A);
        context.fill(x + 22, y + 44, x + 36, y + 82, pants);
        context.fill(x + 38, y + 44, x + 52, y + 82, pants);
        drawLayerOutline(context, x + 18, y + 16, 24, 30, step.skinJacket);
        drawLayerOutline(context, x + 4, y + 18, 18, 38, step.skinLeftSleeve);
        drawLayerOutline(context, x + 38, y + 18, 18, 38, step.skinRightSleeve);
        drawLayerOutline(context, x + 20, y - 2, 20, 20, step.skinHat);
        drawLayerOutline(context, x + 20, y + 42, 18, 42, step.skinLeftPants);
        drawLayerOutline(context, x + 36, y + 42, 18, 42, step.skinRightPants);
        drawLayerOutline(context, x + 48, y + 24, 8, 42, step.skinCape);
        // The yellow frame surrounds the left arm at x+4 or the right arm at x+38, depending on
        // step.mainHand.
        int mainX = step.mainHand == CyanPlayerMainHand.LEFT ? x + 4 : x + 38;
        drawBorder(context, mainX - 2, y + 16, 22, 42, 0xFFFFD166);
    }

    private void drawLayerOutline(QuiltGuiGraphicsContext context, int x, int y, int w, int h, boolean enabled) {
        drawBorder(context, x, y, w, h, enabled ? 0xFF6DD6D8 : 0xFF555555);
    }

    private int drawScopedSlotLayout(QuiltGuiGraphicsContext context, EditorStep step, CyanInventoryScope scope, int x, int y, int columnW, Rect clip, int mouseX, int mouseY, SlotTarget target) {
        // Only CONTAINER gets the container layout. Every other scope falls through to the player
        // inventory layout.
        return scope == CyanInventoryScope.CONTAINER
                ? drawContainerLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target)
                : drawPlayerInventoryLayout(context, step, x, y, columnW, clip, mouseX, mouseY, target);
    }

    private int drawSlotSelectionModeControls(QuiltGuiGraphicsContext context, EditorStep step, SlotTarget target, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // keys and modes are parallel arrays matched by index, so they must stay the same length
        // and order.
        String[] keys = {"screen.cyankeys.parameter.slot_selection.any", "screen.cyankeys.parameter.slot_selection.all", "screen.cyankeys.parameter.slot_selection.none"};
        CyanSlotSelectionMode[] modes = {CyanSlotSelectionMode.ANY, CyanSlotSelectionMode.ALL, CyanSlotSelectionMode.NONE};
        // Three buttons with 2 px gaps. At columnW 97, btnW is 31 and the buttons start at x, x+33
        // and x+66, with the last ending at x+97.
        int btnW = Math.max(24, (columnW - 4) / 3);
        for (int i = 0; i < modes.length; i++) {
            Rect btn = new Rect(x + i * (btnW + 2), y, btnW, 16);
            CyanSlotSelectionMode mode = modes[i];
            drawButtonLeft(context, btn, tr(keys[i]), step.slotMode(target) == mode, false, mouseX, mouseY);
            addVisibleButton(btn, clip, () -> { pushUndo(); step.slotMode(target, mode); commitDraft(selectedDraft()); });
        }
        return y + 20;
    }

    private int drawSwapItemsToggle(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        Rect toggle = new Rect(x, y, Math.min(108, columnW), 20);
        // The label and the highlight both reflect the current state, and the width is capped at
        // 108 px.
        drawButton(context, toggle, tr(step.swapItems ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled"), step.swapItems, false, mouseX, mouseY);
        addVisibleButton(toggle, clip, () -> { pushUndo(); step.swapItems = !step.swapItems; commitDraft(selectedDraft()); });
        return y + 26;
    }

    private int drawTransferSlotSelectionModeControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        int gap = 6;
        // Uses the same column split as drawContainerChoices, so the From and To mode rows line up
        // under the container lists above.
        int column = Math.max(36, (columnW - gap) / 2);
        int toX = x + column + gap;
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.from"), x, y, -1);
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.parameter.transfer.to"), toX, y, -1);
        int buttonY = y + 13;
        int sourceBottom = drawSlotSelectionModeControls(context, step, SlotTarget.SOURCE, x, buttonY, column, clip, mouseX, mouseY);
        int targetBottom = drawSlotSelectionModeControls(context, step, SlotTarget.TARGET, toX, buttonY, columnW - column - gap, clip, mouseX, mouseY);
        // Both rows are drawn at the same y with the same 16 px height, so this is normally
        // buttonY+20. The max keeps the result correct if the two heights ever differ.
        return Math.max(sourceBottom, targetBottom);
    }

    private int drawCustomGridControls(QuiltGuiGraphicsContext context, EditorStep step, int x, int y, int columnW, Rect clip, int mouseX, int mouseY) {
        // The label shows the current column and row counts, read before any click this frame
        // changes them.
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.custom_grid", step.customColumns, step.customRows), x, y, -1);
        int buttonY = y + 14;
        // Columns are kept within 1 to 12. Only the decrement buttons call clampTargetSlot, since
        // a smaller grid is the only change here that can leave a chosen slot past its end.
        addVisibleSmallButton(context, new Rect(x, buttonY, 24, 16), class_2561.method_43470("-"), mouseX, mouseY, clip, () -> { pushUndo(); step.customColumns = clamp(step.customColumns - 1, 1, 12); clampTargetSlot(step); commitDraft(selectedDraft()); });
        addVisibleSmallButton(context, new Rect(x + 28, buttonY, 24, 16), class_2561.method_43470("+"), mouseX, mouseY, clip, () -> { pushUndo(); step.customColumns = clamp(step.customColumns + 1, 1, 12); commitDraft(selectedDraft()); });
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.columns"), x + 58, buttonY + 4, 0xFFA0A0A0);
        int rowY = buttonY + 20;
        // Rows follow the same rule as columns: clamped to 1 to 12, with a target-slot clamp only
        // when shrinking.
        addVisibleSmallButton(context, new Rect(x, rowY, 24, 16), class_2561.method_43470("-"), mouseX, mouseY, clip, () -> { pushUndo(); step.customRows = clamp(step.customRows - 1, 1, 12); clampTargetSlot(step); commitDraft(selectedDraft()); });
        addVisibleSmallButton(context, new Rect(x + 28, rowY, 24, 16), class_2561.method_43470("+"), mouseX, mouseY, clip, () -> { pushUndo(); step.customRows = clamp(step.customRows + 1, 1, 12); commitDraft(selectedDraft()); });
        context.drawTextWithShadow(this.field_22793, tr("screen.cyankeys.keybinds.rows"), x + 58, rowY + 4, 0xFFA0A0A0);
        // The two stepper rows together take 56 px below the label line.
        return rowY + 22;
    }
}
