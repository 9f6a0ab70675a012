/*
 * Draws the macro keybind editor for the selected binding as up to three columns: trigger, steps
 * and parameters. Drawing and hit registration happen in one pass: each draw method paints a
 * control and records a UiButton whose Runnable changes the draft or the screen fields, then calls
 * commitDraft, init(), or both. Scroll offsets live in fields and are clamped against the content
 * height measured while drawing. The steps column appears only after a trigger is chosen, and the
 * parameter column only when a step is also selected.
 */
package dev.brinonix.cyankeys.platform.neoforge262;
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
 * Keeps per-screen state between frames: scroll offsets, palette group expansion, key capture and
 * the step currently held for deletion.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Kind of row a hold-to-delete is on; NONE pairs with deleteHoldIndex -1 when no hold is
     * running.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Chooses which slot parameter the summary helpers describe for a step.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Icons for the per-step move up, move down and delete controls.
     */
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");
    /**
     * Built once per screen; drafts store trigger and action choices as positions in its lists, so
     * those positions must stay stable for the screen's lifetime.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Only toggled groups get entries; a missing group counts as expanded.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Each draw pass appends one entry per clickable area it paints, pairing the drawn rectangle
     * with the action to run.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Pixel offset shared by the step list and the action palette, so opening the palette resets
     * it to zero.
     */
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    private int itemScroll;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    /**
     * While true, the key button is highlighted and shows the press-any-key prompt instead of the
     * bound key.
     */
    private boolean isCapturingKey = false;
    /**
     * Reset to false whenever a different step becomes selected or a new step is added.
     */
    private boolean actionTextEditUndoPushed;

    /**
     * With no selected binding, only a grey message is drawn and no buttons are registered.
     */
    private void drawKeybindEditor(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xFFA0A0A0);
            return;
        }
        EditorDraft draft = ensureDraft(binding);
        int triggerX = triggerColumnX();
        int actionX = stepsColumnX();
        int parameterX = parameterColumnX();
        int sectionY = sectionTopY();
        drawTriggerSection(context, draft, triggerX, sectionY, triggerColumnWidth(), bottomY, mouseX, mouseY);
        // A negative triggerIndex means no trigger type is chosen yet, so the steps column stays
        // hidden.
        if (draft.triggerIndex >= 0) {
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }
        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * Lays out top to bottom by advancing y: title, input type, key button, then a scrollable
     * behaviour list.
     */
    private void drawTriggerSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // The keybind input type is always drawn as selected and gets no UiButton, so clicking it
        // does nothing.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label priority: capture prompt first, then the bound key's code, else the unset text.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Clicking starts key capture and re-runs init().
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init();
        }));
        y += 30;
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // Clips the behaviour list to its column so rows scrolled past the top or bottom are cut
        // off.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // Rows start above the visible top by the scroll offset; e.g. scroll 22 hides exactly the
        // first 22 px row slot.
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            // Registered with the list's visible bounds; choosing a trigger also resets the
            // parameter scroll because the new trigger's parameters differ.
            addVisibleButton(rect, clipBounds, () -> {
                draft.triggerIndex = index;
                parameterScroll = 0;
                init();
            });
            cursorY += 22;
        }

        // Bounds check keeps an index that is negative or past the catalog's trigger list from
        // being looked up.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            List<FormattedCharSequence> descLines = this.font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(this.font, line, x, descY, 0xFFA0A0A0);
                descY += 11;
            }
            cursorY = descY + 6;
            // Only the "repeat" trigger id gets a count line with minus and plus buttons below its
            // description.
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(this.font,
                        Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // Count stays in 1..999: minus at 1 stays 1 and plus at 999 stays 999; each
                    // change is committed right away.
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
        // cursorY began at behaviourTop - behaviourScroll, so adding the scroll back gives the
        // full content height; e.g. top 100, scroll 20, final cursorY 250 gives 170, and a 120 px
        // viewport allows at most 50.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // The clamped value applies from the next frame, such as after the content shrinks when
        // another trigger is picked.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    private void drawActionSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // Right-aligned 70 px toggle raised 4 px so it sits level with the section title.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                // Opening the palette starts it at the top because actionScroll is shared with the
                // step list.
                actionScroll = 0;
            }
            init();
        }));

        int listTop = y + 18;
        int listBottom = bottomY - 8;
        // In add mode the palette replaces the step list inside the same frame.
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
            return;
        }
        drawListFrame(context, x, listTop, columnW, listBottom - listTop);
        context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
        int contentHeight = totalStepListHeight(draft);
        // The 8 px subtracted covers the 4 px padding above and below the rows.
        int maxScroll = Math.max(0, contentHeight - ((listBottom - listTop) - 8));
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        // Only rows overlapping the visible list area are drawn and made clickable.
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows outside the list are skipped but still advance cursorY by their height, so
            // every later row keeps the position totalStepListHeight assumes.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
            } else {
                cursorY += rowH;
            }
        }
        context.disableScissor();
    }

    /**
     * Headers and action rows advance cursorY even when hidden, matching
     * actionPaletteContentHeight so the scroll limit fits what is drawn.
     */
    private void drawActionPalette(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // Clip rectangle used both to skip off-screen rows and to bound their buttons.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Stores the inverse of the state captured when drawing, then re-runs init().
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Group entries with no matching catalog action are skipped here and in the height
                // count alike.
                final int index = actionIndexForId(actionId);
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    // Clicking an action appends it as a new step through addActionStep.
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Starts at 4 for the top padding; e.g. with all five groups expanded and all 14 listed ids in
     * the catalog: 4 + 5·24 + 14·24 = 460.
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
     * Builds a fresh list on each call; labels are literal strings, ids are expansion-map keys,
     * and action ids are matched against catalog ids.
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
                new ActionGroup("skin_settings", "Skin Settings", List.of(
                        "player_options"
                )),
                new ActionGroup("chat_commands", "Chat / Commands", List.of(
                        "send_chat",
                        "run_command"
                )),
                new ActionGroup("technical", "Technical", List.of(
                        "delay_ticks"
                )),
                new ActionGroup("items", "Items", List.of(
                        "drop",
                        "transfer"
                ))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search returning the first matching catalog position, or -1 when the id is absent.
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
     * Undo is pushed before the change; the new step becomes selected, the palette closes, and
     * parameter and item scrolls reset before the draft is committed.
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

    private void drawStepRow(NeoForge26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        // The drawn box is 6 px shorter than the row height, leaving a gap between rows; the name
        // area never narrows below 48 px.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(this.font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);
        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(this.font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // The select area spans number and name and, at normal widths, ends before the move and
        // delete controls begin.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down icons stack at buttonX with 12 px icons and a 3 px gap; the delete icon sits
        // 15 px to their right.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay shows deleteProgress() only on the row whose index and kind match
        // the current hold.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // Clicking only starts the hold through beginDelete; it does not remove the step here.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));
        // Only the selected row draws its parameter summary below the name.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Each summary line is drawn by drawWrappedText, which returns the y for the next line, so
     * lines stack in a fixed order.
     */
    private void drawSelectedStepSummary(NeoForge26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(this.font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is shown as one entry reading "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                final int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item line is at least 18 px tall so the mini item icon never overlaps the
                // next line.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        // Unlike the item filter and source slot lines, the container line has no visibility
        // check.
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
            // Text is the last line, so its returned y is not kept; blank text shows as "...".
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: Rect(10, 10, 5, 5) contains x and y from 10 to 14, but not 15.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Clickable area recorded while drawing, paired with the action run on click.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * Palette group: id keys the expansion map, label is shown as is, actionIds are catalog action
     * ids in display order.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }
}
