/*
 * Draws the macro keybind editor in three columns: trigger and behaviour, then the step list or
 * action palette, then parameters. Each column is only shown once the choices to its left exist.
 * Every draw pass paints the widgets and registers their hit rectangles with click handlers in
 * uiButtons, so what can be clicked always matches what was last drawn. The handlers change the
 * binding's EditorDraft, commit it or push undo where needed, and call init(). Scroll offsets are
 * clamped inside the draw methods, once each column's content height is known.
 */
package dev.brinonix.cyankeys.platform.fabric262;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps editor state between frames: a scroll offset for each column, the hold-to-delete target,
 * the key-capture flag and the hit regions registered during drawing.
 */
final class CyanKeysConfigScreen extends Screen {
    /**
     * Icons for the step row controls: up and down move a step one place, and the cross starts a
     * hold-to-delete.
     */
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");

    /**
     * Built once per screen; draft.triggerIndex and step.actionIndex are positions in this
     * catalog's triggerTypes and actionTypes lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Group ids with no entry count as expanded; toggling a header stores the opposite of its
     * current state.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();

    /**
     * Filled while drawing with each clickable rectangle and its handler, in draw order.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Pixel offsets subtracted from each column's content top; each draw method clamps them to [0,
     * content height minus viewport].
     */
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    private int itemScroll;
    /**
     * Together these pick the single delete icon that shows the breaking overlay; NONE with index
     * -1 means no hold is in progress.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * While true the key button shows the press-any-key prompt instead of the bound key.
     */
    private boolean isCapturingKey = false;
    /**
     * Reset to false whenever a different step is selected or a new step is added.
     */
    private boolean actionTextEditUndoPushed;

    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains px 10 through 14 but not 15, so rectangles that
     * touch do not share edge pixels.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * A hit area and the handler run when it is clicked.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * id is the key into actionGroupExpanded; actionIds are catalog action ids, and any id not
     * found in the catalog is skipped when the palette is drawn and measured.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }


    /**
     * Returns after the placeholder text before ensureDraft is reached, so no draft is needed
     * without a selected binding. The steps column needs a chosen trigger (triggerIndex >= 0), and
     * the parameter column also needs a selected step.
     */
    private void drawKeybindEditor(Fabric26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }

        EditorDraft draft = ensureDraft(binding);
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();

        drawTriggerSection(context, draft, triggerX, sectionY, triggerColumnWidth(), bottomY, mouseX, mouseY);
        if (draft.triggerIndex >= 0) {
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * Lays the column out top to bottom with fixed advances: 16 px after a title, 22 after the
     * input type button and 30 after the key button. The behaviour list below is scissored and
     * scrolled by behaviourScroll.
     */
    private void drawTriggerSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Only the Keybind input type is shown
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // Always drawn as selected, and it registers no click region.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        // Keybind Assignment Button
        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label precedence is the capture prompt, then the bound key's code, then the unset text.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // The handler records no key itself; it only turns on capture mode and rebuilds.
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init(); // Refresh UI state
        }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;

        // Enable scissor for behaviour panel
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // The cursor starts behaviourScroll pixels above the panel top, so rows scrolled out are
        // still laid out but cut off by the scissor.
        int cursorY = behaviourTop - behaviourScroll;

        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            var type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            // A trigger row is highlighted when its position equals draft.triggerIndex.
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // Only register button if it's within visible area (with scissor clipping)
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            // Choosing a behaviour resets parameterScroll, because the parameter content for the
            // new trigger starts from the top.
            addVisibleButton(rect, clipBounds, () -> {
                draft.triggerIndex = index;
                this.parameterScroll = 0;
                init();
            });
            cursorY += 22;
        }

        // Behaviour Description and Parameters
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description is wrapped to the column width and drawn at 11 px per line, and the
            // cursor then moves 6 px below it.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;

            // Dynamic Parameter UI for Trigger (like Repeat X times)
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // repeatCount stays within 1 to 999: minus at 1 leaves 1, and plus at 999
                    // leaves 999. Each press commits at once.
                    draft.repeatCount = Math.max(1, draft.repeatCount - 1);
                    commitDraft(selectedDraft());
                });
                addVisibleButton(plusBtn, clipBounds, () -> {
                    draft.repeatCount = Math.min(999, draft.repeatCount + 1);
                    commitDraft(selectedDraft());
                });
                cursorY += 22;
            }
        }

        context.disableScissor();

        // Clamp behaviour scroll
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * The add button toggles between the step list and the action palette. Both share
     * actionScroll, which is why entering the palette resets it to 0.
     */
    private void drawActionSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
            init();
        }));

        // The list runs from 18 px below the title to 8 px above bottomY.
        int listTop = y + 18;
        int listBottom = bottomY - 8;
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
        } else {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
            int contentHeight = totalStepListHeight(draft);
            // The 8 px subtracted is the list's 4 px padding at top and bottom. Example: 300 px of
            // rows in a 200 px list gives maxScroll 300 - 192 = 108.
            int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
            actionScroll = clamp(actionScroll, 0, maxScroll);
            int cursorY = listTop + 4 - actionScroll;

            // Rows outside the list viewport are skipped but still advance the cursor
            for (int i = 0; i < draft.steps.size(); i++) {
                int rowH = stepRowHeight(draft, i, columnW - 8);
                int rowY = cursorY;
                // A row is skipped only when it lies wholly outside the list; rows that are partly
                // visible are drawn and cut off by the scissor.
                if (rowY + rowH < listTop || rowY > listBottom) {
                    cursorY += rowH;
                    continue;
                }

                // The row is inset 4 px and given width columnW - 8, the same width passed to
                // stepRowHeight above, so the drawn height matches the height used for layout.
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
            }
            context.disableScissor();
        }
    }

    /**
     * Draws collapsible group headers, each followed by its action rows when expanded. The scroll
     * is clamped with actionPaletteContentHeight, which must follow the same layout as this
     * method.
     */
    private void drawActionPalette(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // Floored at 0 so a very short column gives no negative viewport.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        // Example: with every group expanded and all 14 ids present, the content is 4 + 5*24 +
        // 14*24 = 460 px; a 200 px viewport then allows a scroll of up to 260.
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // The same area as the scissor below, used here to decide which rows get drawn and become
        // clickable.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // Headers outside the clip are neither drawn nor registered, but the cursor still
            // advances so later rows keep their positions.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Uses the expanded value captured when drawing, so one click flips the state
                    // exactly once.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                int index = actionIndexForId(actionId);
                // Ids missing from the catalog are skipped without advancing the cursor, just as
                // actionPaletteContentHeight skips them.
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    // Clicking an action appends it as a new step.
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Repeats drawActionPalette's cursor arithmetic, including the 4 px top pad and the skipped
     * unknown ids, so the scroll clamp fits the drawn content; a layout change in one needs the
     * same change in the other.
     */
    private int actionPaletteContentHeight(int headerHeight, int rowHeight) {
        int height = 4;
        for (ActionGroup group : actionGroups()) {
            height += headerHeight;
            if (!isActionGroupExpanded(group.id())) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                if (actionIndexForId(actionId) >= 0) {
                    height += rowHeight;
                }
            }
        }
        return height;
    }

    /**
     * Builds a new list on every call. Group and list order set the palette order, and group
     * labels are literal text, not translation keys.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of(
                        "swing_main_hand",
                        "swing_off_hand",
                        "select_hotbar_slot",
                        "player_sneak",
                        "player_sprint",
                        "player_crawl",
                        "player_swim",
                        "player_fall_fly"
                )),
                new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")),
                new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")),
                new ActionGroup("technical", "Technical", List.of("delay_ticks")),
                new ActionGroup("items", "Items", List.of("drop", "transfer")));
    }

    /**
     * Groups default to expanded, so the palette opens fully listed.
     */
    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search through the catalog's action types; returns -1 when no type has the id.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Undo is pushed before the step list changes, so undoing restores the list without this step.
     * The new step becomes selected and the palette closes. The parameter and item scrolls reset,
     * and the draft is committed before rebuilding.
     */
    private void addActionStep(EditorDraft draft, int index) {
        pushUndo();
        draft.steps.add(EditorStep.forAction(index));
        draft.selectedStepIndex = draft.steps.size() - 1;
        draft.addingAction = false;
        parameterScroll = 0;
        itemScroll = 0;
        actionTextEditUndoPushed = false;
        commitDraft(draft);
        init();
    }

    /**
     * The row's box is rowH - 6 tall, leaving a 6 px gap before the next row, which starts at y +
     * rowH.
     */
    private void drawStepRow(Fabric26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // The name area is never narrower than 48 px, even in very narrow columns.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);

        // Background and border
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);

        // Step number box
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

        // Action name
        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // This select region covers the number and the name. With columnW 200, nameW is 139 and
        // the region ends at x + 163, while the controls start at x + 169, so the two do not
        // overlap at that width.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Controls: Move Up/Down & Delete
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        // Up and down icons are stacked 15 px apart: a 12 px icon plus a 3 px gap.
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        // The delete icon sits 15 px to the right of the move column.
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The overlay is drawn only on the row whose index matches the held STEP target.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a hold instead of deleting the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        // The summary is drawn only for the selected step, starting 24 px below the row top in
        // line with the name.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Adds one block for each parameter kind the action type has. Each drawWrappedText call
     * returns the next free y, which becomes the top of the following block.
     */
    private void drawSelectedStepSummary(Fabric26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        var actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }

        // The item filter and source slot lines also need the parameter to be visible; the other
        // kinds only need to be present.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list still shows one entry, with an empty id that is labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item entry is at least 18 px tall so the mini item icon, drawn 2 px above
                // the text, has room.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xFFFFFFFF);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // Blank text shows as "..."; this is the last line, so its returned y is not kept.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }

}
