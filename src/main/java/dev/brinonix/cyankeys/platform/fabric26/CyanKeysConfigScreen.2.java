/*
 * Draws a three-column editor for the selected macro binding: the trigger and behaviour column,
 * the step list or the action palette, and the parameter column. Each draw pass both paints the
 * widgets and records their click areas as UiButton entries in uiButtons, paired with Runnables
 * that change the EditorDraft or the screen's scroll and hold state. Most of these Runnables then
 * call init(). Scroll offsets are plain pixel counts, clamped to their content height while
 * drawing. Step deletion starts a hold through beginDelete, and a breaking overlay shows its
 * progress.
 */
package dev.brinonix.cyankeys.platform.fabric26;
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

final class CyanKeysConfigScreen extends Screen {
    /**
     * Icons for the up, down and delete controls on each step row.
     */
    private static final Identifier ICON_UP =
            Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final Identifier ICON_DOWN =
            Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final Identifier ICON_DELETE =
            Identifier.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");

    /**
     * Built once per screen instance; draft.triggerIndex and step.actionIndex are positions in its
     * triggerTypes() and actionTypes() lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Groups with no entry count as expanded, so a group collapses only after its header is
     * clicked.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Click areas recorded while drawing; every control in these draw methods adds its entry here
     * or through addVisibleButton.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();
    /**
     * Shared by the step list and the action palette; opening the palette resets it to 0 so the
     * palette starts at its top.
     */
    private int actionScroll;
    private int parameterScroll;
    /**
     * Clamped only at the end of drawTriggerSection, so a frame may be drawn with an out-of-range
     * value before it is corrected.
     */
    private int behaviourScroll;
    private int itemScroll;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * Stays -1 with DeleteTarget.NONE; for a step hold it is the row index compared in
     * drawStepRow.
     */
    private int deleteHoldIndex = -1;
    /**
     * Set by the key button; while true the key button is drawn highlighted with a press-any-key
     * prompt.
     */
    private boolean isCapturingKey = false;
    /**
     * Reset to false whenever a step is selected or added, so undo state is tracked per step.
     */
    private boolean actionTextEditUndoPushed;

    private enum DeleteTarget { NONE, KEYBIND, STEP }
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }
    /**
     * Half-open bounds: Rect(10, 0, 5, 5) contains x 10 to 14 but not 15.
     */
    private record Rect(int x, int y, int w, int h) { boolean contains(int px, int py) { return px >= x && px < x + w && py >= y && py < y + h; } }
    private record UiButton(Rect rect, Runnable action) {}
    private record ActionGroup(String id, String label, List<String> actionIds) {}

    /**
     * The trigger column is always drawn once a binding exists; the parameter column also needs a
     * selected step, and with no binding only a grey message is shown.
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

        if (draft.triggerIndex >= 0) { // List always appears after trigger is chosen
            drawActionSection(context, draft, actionX, sectionY, stepsColumnWidth(), bottomY, mouseX, mouseY);
        }

        if (draft.triggerIndex >= 0 && draft.selectedStep() != null) {
            drawParameterSection(context, draft, parameterX, sectionY, parameterColumnWidth(), bottomY, mouseX, mouseY);
        }
    }

    /**
     * The keybind-type button is drawn as selected but registers no click. Only the key button and
     * the behaviour controls below it are clickable.
     */
    private void drawTriggerSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        // Label precedence: capture prompt first, then the bound key code, then the unset text for
        // a missing or unknown key.
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else if (binding != null && !binding.key().isUnknown()) {
            keyLabel = binding.key().code();
        } else {
            keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Registered with uiButtons directly, not clipped, because it sits above the scrolling
        // area.
        uiButtons.add(new UiButton(keyRect, () -> { isCapturingKey = true; init(); }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        // Scrollable area for trigger types + repeat control + description
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        // Content starts shifted up by the scroll offset, so with behaviourScroll 30 the first
        // trigger row is drawn 30px above behaviourTop and clipped by the scissor.
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            final int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            // The clip rectangle matches the scissor area from behaviourTop to behaviourBottom and
            // is passed to addVisibleButton with the row.
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                // Choosing a trigger resets parameterScroll, because the parameter column depends
                // on the chosen trigger.
                draft.triggerIndex = index;
                parameterScroll = 0;
                init();
            });
            cursorY += 22;
        }
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) { context.drawTextWithShadow(font, line, x, descY, 0xFFA0A0A0); descY += 11; }
            cursorY = descY + 6;
            // The count and its -/+ buttons appear only for the trigger whose id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, 0xFFFFFFFF);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                // Bounded to 1..999: at 1 the minus button leaves 1, at 999 plus leaves 999. The
                // change is committed through selectedDraft(), not the captured draft.
                addVisibleButton(minusBtn, clipBounds, () -> { draft.repeatCount = Math.max(1, draft.repeatCount - 1); commitDraft(selectedDraft()); });
                addVisibleButton(plusBtn, clipBounds, () -> { draft.repeatCount = Math.min(999, draft.repeatCount + 1); commitDraft(selectedDraft()); });
                cursorY += 22;
            }
        }
        context.disableScissor();
        // cursorY - behaviourTop is the content height minus the scroll, so adding the scroll back
        // gives the full height. Example: top 100, scroll 30, cursorY 250 gives totalH 180; with a
        // 120px viewport the maximum scroll is 60.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * The add button sits at the right of the title, 4px above it, and toggles addingAction. While
     * adding, the palette replaces the step list in the same frame.
     */
    private void drawActionSection(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) actionScroll = 0;
            init();
        }));
        int listTop = y + 18;
        int listBottom = bottomY - 8;
        if (draft.addingAction) {
            drawListFrame(context, x, listTop, columnW, listBottom - listTop);
            drawActionPalette(context, draft, x, listTop, columnW, listBottom, mouseX, mouseY);
            return;
        }
        drawListFrame(context, x, listTop, columnW, listBottom - listTop);
        context.enableScissor(x + 1, listTop + 1, x + columnW - 1, listBottom - 1);
        int contentHeight = totalStepListHeight(draft);
        // The 8px covers the 4px padding above and below the rows inside the frame.
        int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
        // Clamped before drawing here, unlike behaviourScroll, so rows never start below the
        // padded top.
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows wholly outside the list are skipped but still advance cursorY, so the rows
            // after them keep their positions; rows partly visible are drawn and cut by the
            // scissor.
            if (rowY + rowH < listTop || rowY > listBottom) {
                cursorY += rowH;
                continue;
            }
            drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
            cursorY += rowH;
        }
        context.disableScissor();
    }

    /**
     * Lists the action groups as collapsible headers, each followed by its action buttons when
     * expanded. Clicking an action appends a step through addActionStep.
     */
    private void drawActionPalette(Fabric26DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, 0xFFFFFFFF);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport starts 22px below the frame top, under the prompt text; Math.max keeps it
        // at 0 for very short panels.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        // Used only to decide which headers and rows get drawn and registered; the scissor below
        // uses bottomY - 1 as its lower edge.
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);

        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // Toggles from the value read at draw time, so a click flips the state shown
                    // on screen.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) continue;
            for (String actionId : group.actionIds()) {
                int index = actionIndexForId(actionId);
                // Ids that the catalog does not contain are skipped here and in
                // actionPaletteContentHeight, so the drawn layout and the computed height agree.
                if (index < 0) continue;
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
     * Must mirror the layout of drawActionPalette: 4px top padding, one header per group, and one
     * row per known action in expanded groups. With every group expanded and all 14 ids known: 4 +
     * 5×24 + 14×24 = 460.
     */
    private int actionPaletteContentHeight(int headerHeight, int rowHeight) {
        int height = 4;
        for (ActionGroup group : actionGroups()) {
            height += headerHeight;
            if (!isActionGroupExpanded(group.id())) continue;
            for (String actionId : group.actionIds()) {
                if (actionIndexForId(actionId) >= 0) height += rowHeight;
            }
        }
        return height;
    }

    /**
     * A new list on every call; the labels are literal strings, not translation keys.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of("swing_main_hand", "swing_off_hand", "select_hotbar_slot",
                        "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")),
                new ActionGroup("skin_settings", "Skin Settings", List.of("player_options")),
                new ActionGroup("chat_commands", "Chat / Commands", List.of("send_chat", "run_command")),
                new ActionGroup("technical", "Technical", List.of("delay_ticks")),
                new ActionGroup("items", "Items", List.of("drop", "transfer"))
        );
    }

    private boolean isActionGroupExpanded(String groupId) {
        // Missing entries default to true, the same rule the palette and its height calculation
        // both rely on.
        return actionGroupExpanded.getOrDefault(groupId, true);
    }

    /**
     * Linear search returning the first matching index, or -1 when the id is absent.
     */
    private int actionIndexForId(String actionId) {
        for (int i = 0; i < catalog.actionTypes().size(); i++) {
            if (catalog.actionTypes().get(i).id().equals(actionId)) return i;
        }
        return -1;
    }

    /**
     * pushUndo runs before the list changes, so undo returns to the state without the new step.
     * The new step becomes the selected one, the palette closes, and parameter and item scroll
     * restart at 0.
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
     * Row layout: number box on the left, truncated action name, a column of up and down icons,
     * and a delete icon to their right. The selected row also shows a parameter summary.
     */
    private void drawStepRow(Fabric26DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // Room left after the controls, number box and padding, but never below 48; for columnW
        // 200 that is 200 - 27 - 18 - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);

        // The visible row is 6px shorter than rowH, which leaves a gap between consecutive rows.
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? 0x88304F55 : 0xAA242424);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? 0xAA6DD6D8 : 0xAA111111);
        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, 0xAA101010);
        drawBorder(context, number.x, number.y, number.w, number.h, 0xAA555555);
        // Steps are shown 1-based, while index and selectedStepIndex stay 0-based.
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, 0xFFFFFFFF);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, 0xFFFFFFFF);
        // The select area covers the number and name only, so clicks on the move and delete icons
        // are not taken as a select.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        // The down icon sits 15px below the up icon: 12px of icon plus 3px of space.
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay is drawn only on the row whose index matches the active step delete
        // hold.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) drawBreakingOverlay(context, delete, deleteProgress());
        // A click only begins the hold; the step is not removed here.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Draws one wrapped line per parameter kind the step's action has, in a fixed order, with each
     * line starting where the previous one ended. Item filter and source slot lines also require
     * the parameter to be visible.
     */
    private void drawSelectedStepSummary(Fabric26DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, 0xFFA0A0A0);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // An empty item list is drawn as one blank entry, so a single "Any" line with its icon
            // still appears.
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, 0xFFA0E8EA);
                // Each item line takes at least 18px so its mini item icon does not overlap the
                // next line.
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
        // Command and chat text share one line, and blank text is shown as "..."; as the last
        // line, its returned y is not needed.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, 0xFFFFFFFF);
        }
    }
}
