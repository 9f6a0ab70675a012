/*
 * Draws the macro keybind editor as up to three columns: the trigger column (input type, key,
 * behaviour list and repeat count), the steps column (the step list or the action palette), and
 * the parameter column for the selected step. Drawing and click handling are built in the same
 * pass. Each draw method paints a control and appends a UiButton that pairs its rectangle with a
 * callback. The callbacks change the EditorDraft or the screen's scroll, delete-hold and capture
 * fields, then call commitDraft, init() or both. Scroll offsets are clamped once the content
 * height is known, and each section keeps its own offset.
 */
package dev.brinonix.cyankeys.platform.neoforge26;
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

final class CyanKeysNeoForgeConfigScreen extends Screen {
    private static final Identifier ICON_UP = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE = Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");

    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Keyed by ActionGroup id; a missing key counts as expanded because isActionGroupExpanded
     * defaults to true.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Rectangles paired with click callbacks, appended by the draw methods as each control is
     * painted.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Pixel offset shared by the step list and the action palette; opening the palette resets it
     * to 0 so the palette starts at its top.
     */
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    private int itemScroll;
    /**
     * Together with deleteHoldIndex, marks which delete button is being held; only the matching
     * step row draws the breaking overlay.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private boolean isCapturingKey = false;
    /**
     * Reset to false whenever a step is added or another step is selected.
     */
    private boolean actionTextEditUndoPushed;
    private enum DeleteTarget {
        NONE, KEYBIND, STEP
    }

    private enum SlotTarget {
        SOURCE, TARGET, HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Half-open bounds: Rect(10, 0, 5, 5) contains x from 10 to 14, and x = 15 falls
            // outside.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

    /**
     * Returns early with a message when there is no binding. The steps column needs a chosen
     * trigger (triggerIndex >= 0), and the parameter column also needs a selected step.
     */
    private void drawKeybindEditor(NeoForge26DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, 0xffa0a0a0);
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

    private void drawTriggerSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Keybind input type
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        // Always drawn in the selected state, and no UiButton is registered for it.
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        // Key button
        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label priority: capture mode first, then the unset text for a missing or unknown key,
        // otherwise the key code.
        if (isCapturingKey) {
            String capture = Component.translatable("screen.cyankeys.trigger.key.press_any").getString();
            keyLabel = "[" + capture + "]";
        } else if (binding == null || binding.key().isUnknown()) {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        } else {
            keyLabel = binding.key().code();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // The click only switches on capture mode and re-runs init(); the pressed key is not read
        // here.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; init(); }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;

        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // The behaviour list is clipped to the space left below the key button, and rows are
        // shifted up by behaviourScroll.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            // Copied into an effectively final local so each row's lambda captures its own index.
            int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // Matches the scissor area, so button registration gets the same visible region that
            // drawing is clipped to.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                draft.triggerIndex = index;
                // Choosing another behaviour also sends the parameter column back to its top.
                parameterScroll = 0;
                init();
            });
            cursorY += 22;
        }
        // Show description and extra controls for selected trigger
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description is wrapped to the column width and drawn at 11 px per line, followed
            // by 6 px of space.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, 0xffa0a0a0);
                descY += 11;
            }
            cursorY = descY + 6;
            // Repeat count
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xffffffff);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // Keeps the count within 1..999: minus at 1 stays 1, and plus at 999 stays
                    // 999. The captured draft is edited, but the commit goes through
                    // selectedDraft().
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
        // full content height. For example, with top 100, scroll 20 and cursorY ending at 250,
        // totalH is 170; with a 120 px viewport the maximum scroll is 50.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        // Clamped after this frame was already drawn with the old value, so a correction shows
        // from the next frame on.
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    private void drawActionSection(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        // Header with "+ Add action" button
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // Right-aligned in the column, 70 px wide, raised 4 px to line up with the title.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(
                context,
                add,
                Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"),
                draft.addingAction,
                false,
                mouseX,
                mouseY
        );
        uiButtons.add(new UiButton(add, () -> {
            // Toggles between the palette and the step list; actionScroll is reset only on
            // opening, since both views share it.
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
            init();
        }));

        int listTop = y + 18;
        int listBottom = bottomY - 8;

        // Choose Action palette (shown when adding)
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
        } else {
            // Steps list
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);

            int contentHeight = totalStepListHeight(draft);
            // The 8 px taken off the viewport covers the 4 px padding at the top and bottom of the
            // list.
            int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
            actionScroll = clamp(actionScroll, 0, maxScroll);

            int cursorY = listTop + 4 - actionScroll;
            for (int i = 0; i < draft.steps.size(); i++) {
                int rowH = stepRowHeight(draft, i, columnW - 8);
                int rowY = cursorY;
                // Rows fully outside the list are neither drawn nor given buttons, but their
                // heights still add to cursorY so the rows below keep their positions.
                if (rowY + rowH >= listTop && rowY <= listBottom) {
                    drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                }
                cursorY += rowH;
            }
            context.disableScissor();
        }
    }

    private void drawActionPalette(NeoForge26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xffffffff);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport stops 1 px above bottomY so it stays inside the frame's bottom border; a
        // negative result becomes 0.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        // Clamped before drawing, so collapsing groups cannot leave the palette scrolled past its
        // end.
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);

        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // Headers outside the clip are skipped for both drawing and clicks, yet cursorY still
            // advances by headerHeight.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Flips the state read when the frame was drawn and stores it under the group
                    // id.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Ids missing from the catalog are skipped and take no height, which matches
                // actionPaletteContentHeight.
                int index = actionIndexForId(actionId);
                if (index < 0) {
                    continue;
                }
                CyanKeyActionType type = catalog.actionTypes().get(index);
                Rect rect = new Rect(x + 12, cursorY, columnW - 16, 20);
                if (intersects(rect, clip)) {
                    drawButtonLeft(context, rect, Component.translatable(type.translationKey()), false, false, mouseX, mouseY);
                    addVisibleButton(rect, clip, () -> addActionStep(draft, index));
                }
                cursorY += rowHeight;
            }
        }
        context.disableScissor();
    }

    /**
     * Mirrors the palette layout: 4 px top padding, one header per group and one row per
     * resolvable id in expanded groups. With every group expanded and all 14 ids present: 4 + 5*24
     * + 14*24 = 460.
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
     * A new list is built on every call. Group labels are fixed English text, not translation
     * keys, and each action id has to match a catalog action id to appear.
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
                new ActionGroup("items", "Items", List.of("drop", "transfer"))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search that returns the first matching position in catalog.actionTypes(), or -1 when
     * none matches.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) {
                return i;
            }
        }
        return -1;
    }

    private void addActionStep(EditorDraft draft, int index) {
        // Undo is pushed before the step list changes, so undoing restores the list as it was
        // before the step was added.
        pushUndo();
        draft.steps.add(EditorStep.forAction(index));
        // The new step goes at the end and becomes the selected step, which puts its parameters in
        // the third column.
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
        // The row is drawn rowH - 6 tall, leaving a 6 px gap before the next row.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // Never narrower than 48 px. For a 200 px column the width is 200 - 27 - 18 - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);

        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304f55 : 0xaa242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xaa6dd6d8 : 0xaa111111);

        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xaa101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xaa555555);
        // Step numbers are shown 1-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xffffffff);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xffffffff);
        // The select area covers the number and the name only. With a 200 px column it is 139 + 24
        // = 163 px wide, and the controls start at 200 - 27 - 4 = 169, so the up, down and delete
        // buttons get clicks of their own.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down are stacked 15 px apart (a 12 px icon plus a 3 px gap); delete sits 15 px to
        // the right, level with up.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a delete hold instead of removing the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        // Only the selected row shows the parameter summary, starting below the name line.
        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Draws one block per parameter kind the step's action has. Each drawWrappedText call returns
     * the y where the next block starts, so the blocks stack in the order checked here.
     */
    private void drawSelectedStepSummary(NeoForge26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xffa0a0a0);
            return;
        }
        // The item filter and source slot are shown only while their parameter is visible; the
        // other kinds only need to be present.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is shown as a single "" entry, which is labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xffa0e8ea);
                // Each item line gets at least 18 px so the item icon drawn 2 px above it does not
                // overlap the next entry.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, 0xffffffff);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // A blank text is shown as "..."; this is the last block, so the returned y is not
            // used.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xffffffff);
        }
    }
}
