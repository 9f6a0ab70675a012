/*
 * Draws the editor for the selected macro keybinding from an editable draft, in three columns: the
 * trigger key and behaviour type, the ordered action steps (or a grouped palette for adding one),
 * and the parameters of the selected step. Drawing and clicking are coupled: each draw pass adds
 * rectangles with Runnable actions to uiButtons. Those actions change the draft, the selection or
 * the scroll state, then call init() or hand the draft to commitDraft. Each scroll offset is
 * clamped while drawing, against the content height measured in that same pass. Step deletion
 * starts a hold, tracked by deleteHoldTarget and deleteHoldIndex, and a breaking overlay shows its
 * progress.
 */
package dev.brinonix.cyankeys.platform.neoforge21;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    private static final ResourceLocation ICON_UP = ResourceLocation.fromNamespaceAndPath("cyankeys", "textures/gui/icons/up.png");
    private static final ResourceLocation ICON_DOWN = ResourceLocation.fromNamespaceAndPath("cyankeys", "textures/gui/icons/down.png");
    private static final ResourceLocation ICON_DELETE = ResourceLocation.fromNamespaceAndPath("cyankeys", "textures/gui/icons/cross.png");

    /**
     * Drafts keep positions in this catalog's trigger and action lists (triggerIndex,
     * actionIndex), so these indices only mean something against this list order.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());
    /**
     * Expanded or collapsed state of each palette group, keyed by ActionGroup id; a group with no
     * entry counts as expanded.
     */
    private final Map<String, Boolean> actionGroupExpanded = new HashMap<>();
    /**
     * Click targets registered during drawing, in draw order; each pairs a rectangle with the
     * action run when it is hit.
     */
    private final List<UiButton> uiButtons = new ArrayList<>();

    /**
     * Pixel scroll offsets. actionScroll is shared by the step list and the action palette and is
     * reset to 0 when the palette opens.
     */
    private int actionScroll;
    private int parameterScroll;
    private int behaviourScroll;
    private int itemScroll;

    /**
     * Which list the held delete button belongs to and the row it is on; NONE and -1 mean no
     * delete is being held.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;

    /**
     * Set by clicking the key button; while true, the key button shows the press-any prompt
     * instead of the bound key.
     */
    private boolean isCapturingKey = false;
    /**
     * Records whether an undo snapshot was already taken for the current text edit; cleared
     * whenever another step is selected or a step is added, so the next edit starts a fresh
     * snapshot.
     */
    private boolean actionTextEditUndoPushed;

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Chooses which slot parameter of a step the summary helpers describe.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * With no selected binding, only a placeholder message is drawn. The columns appear in order:
     * steps only once a trigger index is chosen, and parameters only when a step is also selected.
     */
    private void drawKeybindEditor(NeoForge21DrawContext context, int x, int y, int panelW, int bottomY, int mouseX, int mouseY) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.settings.no_macros"), x + 12, y + 14, -6250336);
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
     * Draws the key capture button, then a scissored, scrollable list of behaviour types. Below
     * the list come the selected type's wrapped description and, for the repeat type, count
     * controls. It ends by re-clamping behaviourScroll.
     */
    private void drawTriggerSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.trigger"), x, y);
        y += 16;

        // Only one input kind exists, so this button is always drawn as selected and registers no
        // click.
        Rect keybindTypeRect = new Rect(x, y, columnW, 19);
        drawButtonLeft(context, keybindTypeRect, Component.translatable("screen.cyankeys.trigger.input.keybind"), true, false, mouseX, mouseY);
        y += 22;

        CyanMacroBinding binding = selectedBinding();
        String keyLabel;
        if (isCapturingKey) {
            keyLabel = "[" + Component.translatable("screen.cyankeys.trigger.key.press_any").getString() + "]";
        } else {
            if (binding == null || binding.key().isUnknown()) {
                keyLabel = Component.translatable("screen.cyankeys.trigger.key.unset").getString();
            } else {
                keyLabel = binding.key().code();
            }
        }
        Rect keyRect = new Rect(x, y, columnW, 19);
        drawButton(context, keyRect, Component.literal(keyLabel), isCapturingKey, false, mouseX, mouseY);
        // Starts key capture and calls init(); the label switches to the prompt on the next draw.
        uiButtons.add(new UiButton(keyRect, () -> {
            isCapturingKey = true;
            init();
        }));
        y += 30;

        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.behaviour"), x, y);
        y += 16;
        int behaviourTop = y;
        int behaviourBottom = bottomY - 8;
        // Rows are laid out from behaviourTop shifted up by behaviourScroll. The scissor hides
        // anything outside the column area, and the same area goes to addVisibleButton as clip
        // bounds.
        context.enableScissor(x, behaviourTop, x + columnW, behaviourBottom);
        int cursorY = behaviourTop - behaviourScroll;
        for (int i = 0; i < catalog.triggerTypes().size(); i++) {
            CyanKeybindTriggerType type = catalog.triggerTypes().get(i);
            Rect rect = new Rect(x, cursorY, columnW, 19);
            int index = i;
            drawButtonLeft(context, rect, Component.translatable(type.translationKey()), draft.triggerIndex == i, false, mouseX, mouseY);
            Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
            addVisibleButton(rect, clipBounds, () -> {
                draft.triggerIndex = index;
                parameterScroll = 0;
                init();
            });
            cursorY += 22;
        }
        // The bounds check keeps a stale or negative triggerIndex from indexing past the catalog
        // list.
        if (draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()) {
            CyanKeybindTriggerType selected = catalog.triggerTypes().get(draft.triggerIndex);
            // The description wraps to the column width and advances 11 pixels per line, followed
            // by a 6-pixel gap.
            List<FormattedCharSequence> descLines = font.split(Component.translatable(selected.descriptionKey()), columnW);
            int descY = cursorY + 4;
            for (FormattedCharSequence line : descLines) {
                context.drawTextWithShadow(font, line, x, descY, -6250336);
                descY += 11;
            }
            cursorY = descY + 6;
            // Count controls are added only for the trigger type whose catalog id is "repeat".
            if ("repeat".equals(selected.id())) {
                Rect clipBounds = new Rect(x, behaviourTop, columnW, behaviourBottom - behaviourTop);
                context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.trigger.x_times.count", draft.repeatCount), x, cursorY, -1);
                cursorY += 14;
                Rect minusBtn = new Rect(x, cursorY, 22, 16);
                Rect plusBtn = new Rect(x + 28, cursorY, 22, 16);
                drawButton(context, minusBtn, Component.literal("-"), false, false, mouseX, mouseY);
                drawButton(context, plusBtn, Component.literal("+"), false, false, mouseX, mouseY);
                addVisibleButton(minusBtn, clipBounds, () -> {
                    // The count stays within 1..999: minus at 1 stays 1, and plus at 999 stays
                    // 999. The change is committed through selectedDraft().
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
        // Adding behaviourScroll back gives the content height without scroll. Example: top 100,
        // scroll 20, final cursorY 250 gives totalH 170; with a 120-pixel viewport, the scroll is
        // clamped to at most 50, and the result applies from the next frame.
        int totalH = cursorY - behaviourTop + behaviourScroll;
        int maxBehaviourScroll = Math.max(0, totalH - (behaviourBottom - behaviourTop));
        behaviourScroll = Math.max(0, Math.min(behaviourScroll, maxBehaviourScroll));
    }

    /**
     * Draws the step list title and an add/cancel toggle. While adding, the palette replaces the
     * list; otherwise the steps are drawn in a framed, scissored, scrolled list.
     */
    private void drawActionSection(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        drawSectionTitle(context, Component.translatable("screen.cyankeys.keybinds.steps"), x, y);
        // The toggle is right-aligned in the title row, 70 pixels wide and drawn 4 pixels above
        // the title baseline.
        Rect add = new Rect(x + columnW - 70, y - 4, 70, 18);
        drawButton(context, add, Component.translatable(draft.addingAction ? "screen.cyankeys.keybinds.cancel_add" : "screen.cyankeys.keybinds.add_action"), draft.addingAction, false, mouseX, mouseY);
        uiButtons.add(new UiButton(add, () -> {
            draft.addingAction = !draft.addingAction;
            if (draft.addingAction) {
                actionScroll = 0;
            }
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
        // The viewport loses 8 pixels for the 4-pixel padding above and below the rows.
        // actionScroll is clamped here, before any row is placed.
        int maxScroll = Math.max(0, contentHeight - (listBottom - listTop - 8));
        actionScroll = clamp(actionScroll, 0, maxScroll);
        int cursorY = listTop + 4 - actionScroll;
        for (int i = 0; i < draft.steps.size(); i++) {
            int rowH = stepRowHeight(draft, i, columnW - 8);
            int rowY = cursorY;
            // Rows wholly outside the list are neither drawn nor made clickable. cursorY still
            // advances by their height, so later rows keep correct positions.
            if (rowY + rowH >= listTop && rowY <= listBottom) {
                drawStepRow(context, draft, i, x + 4, rowY, columnW - 8, mouseX, mouseY);
                cursorY += rowH;
                continue;
            }
            cursorY += rowH;
        }
        context.disableScissor();
    }

    /**
     * Draws collapsible group headers and, inside each expanded group, one row per known action.
     * It clamps actionScroll against actionPaletteContentHeight, and only rectangles that
     * intersect the clip area are drawn and made clickable.
     */
    private void drawActionPalette(NeoForge21DrawContext context, EditorDraft draft, int x, int y, int columnW, int bottomY, int mouseX, int mouseY) {
        context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.choose_action"), x + 6, y + 6, -1);
        int listTop = y + 22;
        int headerHeight = 24;
        int rowHeight = 24;
        // The viewport runs from listTop to one pixel above bottomY and never goes negative.
        int viewportHeight = Math.max(0, bottomY - listTop - 1);
        int contentHeight = actionPaletteContentHeight(headerHeight, rowHeight);
        actionScroll = clamp(actionScroll, 0, Math.max(0, contentHeight - viewportHeight));
        Rect clip = new Rect(x + 1, listTop, columnW - 2, viewportHeight);
        context.enableScissor(x + 1, listTop, x + columnW - 1, bottomY - 1);
        int cursorY = listTop + 4 - actionScroll;
        for (ActionGroup group : actionGroups()) {
            boolean expanded = isActionGroupExpanded(group.id());
            Rect header = new Rect(x + 4, cursorY, columnW - 8, 20);
            // A header off screen is skipped, but its height still moves cursorY on.
            if (intersects(header, clip)) {
                drawButtonLeft(context, header, Component.literal((expanded ? "v " : "> ") + group.label()), false, false, mouseX, mouseY);
                addVisibleButton(header, clip, () -> {
                    // The toggle uses the expanded value read at draw time, so each click flips
                    // the stored state once.
                    actionGroupExpanded.put(group.id(), !expanded);
                    init();
                });
            }
            cursorY += headerHeight;
            if (!expanded) {
                continue;
            }
            for (String actionId : group.actionIds()) {
                // Ids missing from the catalog are skipped without using a row, matching the count
                // in actionPaletteContentHeight.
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
     * Must follow the same layout as drawActionPalette: 4 pixels of top padding, one header per
     * group, and one row per catalog-known id in expanded groups. Example: all five groups
     * expanded with all 14 ids known gives 4 + 5×24 + 14×24 = 460.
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
     * A fixed grouping, built anew on each call. Labels are shown as literal text, and ids are
     * resolved to catalog indices by actionIndexForId.
     */
    private List<ActionGroup> actionGroups() {
        return List.of(
                new ActionGroup("actions", "Actions", List.of(
                        "swing_main_hand", "swing_off_hand", "select_hotbar_slot",
                        "player_sneak", "player_sprint", "player_crawl", "player_swim", "player_fall_fly")),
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
     * Linear search of the catalog that returns the first matching index, or -1 when the id is
     * absent.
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
     * Takes the undo snapshot before changing anything. It then appends and selects the new step,
     * closes the palette, resets the parameter and item scrolls, clears the text-edit undo flag,
     * commits the draft and calls init().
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
     * Draws one step card: the 1-based number, the truncated action name, up/down/delete icons
     * and, for the selected step, its parameter summary. It registers separate click areas for
     * selecting, moving and deleting.
     */
    private void drawStepRow(NeoForge21DrawContext context, EditorDraft draft, int index, int x, int y, int columnW, int mouseX, int mouseY) {
        EditorStep step = draft.steps.get(index);
        boolean selected = draft.selectedStepIndex == index;
        // The row height includes a 6-pixel gap below the card, so the card is drawn rowH - 6
        // pixels tall.
        int rowH = stepRowHeight(draft, index, columnW);
        int controlsW = 27;
        int numberSize = 18;
        int nameX = x + numberSize + 6;
        // The name width has a floor of 48 pixels; example: a 200-pixel column gives 200 - 27 - 18
        // - 16 = 139.
        int nameW = Math.max(48, columnW - controlsW - numberSize - 16);
        Rect row = new Rect(x, y, columnW, rowH - 6);
        context.fill(row.x, row.y, row.x + row.w, row.y + row.h, selected ? -2010099883 : -1440472028);
        drawBorder(context, row.x, row.y, row.w, row.h, selected ? -1435642152 : -1441722095);

        Rect number = new Rect(x + 4, y + 4, numberSize, numberSize);
        context.fill(number.x, number.y, number.x + number.w, number.y + number.h, -1441787888);
        drawBorder(context, number.x, number.y, number.w, number.h, -1437248171);
        context.drawCenteredTextWithShadow(font, Component.literal(String.valueOf(index + 1)), number.x + number.w / 2, number.y + 5, -1);

        Component label = Component.translatable(catalog.actionTypes().get(step.actionIndex).translationKey());
        context.drawTextWithShadow(font, Component.literal(truncate(label.getString(), nameW - 8)), nameX, y + 8, -1);
        // The selection click area covers only the number and the name, so clicks on the icon
        // controls on the right do not also select the row.
        uiButtons.add(new UiButton(new Rect(x, y, nameW + numberSize + 6, row.h), () -> {
            draft.selectedStepIndex = index;
            parameterScroll = 0;
            itemScroll = 0;
            actionTextEditUndoPushed = false;
            init();
        }));

        // Up and down are stacked 15 pixels apart in the controls column; delete sits 15 pixels to
        // their right, level with up.
        int buttonX = x + columnW - controlsW - 4;
        int buttonY = number.y;
        addIconRowControlButton(context, buttonX, buttonY, ICON_UP, false, mouseX, mouseY, () -> moveStep(draft, index, -1));
        addIconRowControlButton(context, buttonX, buttonY + 12 + 3, ICON_DOWN, false, mouseX, mouseY, () -> moveStep(draft, index, 1));
        buttonX += 15;
        Rect delete = new Rect(buttonX, buttonY, 12, 12);
        drawIconButton(context, delete, ICON_DELETE, false, true, mouseX, mouseY);
        // The breaking overlay is drawn only on the row whose delete is currently being held.
        if (deleteHoldTarget == DeleteTarget.STEP && deleteHoldIndex == index) {
            drawBreakingOverlay(context, delete, deleteProgress());
        }
        // A click starts a delete hold through beginDelete rather than removing the step at once.
        uiButtons.add(new UiButton(delete, () -> beginDelete(DeleteTarget.STEP, index)));

        if (selected) {
            drawSelectedStepSummary(context, step, nameX, y + 24, stepSummaryWidth(columnW));
        }
    }

    /**
     * Each line is drawn with drawWrappedText, and the y it returns is where the next line starts.
     * Actions without parameters show a single notice instead.
     */
    private void drawSelectedStepSummary(NeoForge21DrawContext context, EditorStep step, int x, int y, int summaryW) {
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        int lineY = y;
        if (actionType.parameters().isEmpty()) {
            context.drawTextWithShadow(font, Component.translatable("screen.cyankeys.keybinds.no_parameters"), x, lineY, -6250336);
            return;
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.ITEM_FILTER) && step.isParameterVisible(CyanKeyActionParameterKind.ITEM_FILTER, catalog)) {
            // With no items chosen, one entry with an empty id is shown, labelled "Any".
            List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
            for (String itemId : selectedItemIds) {
                Optional<ItemStack> selectedItem = selectedItemStack(itemId);
                drawMiniItem(context, selectedItem, x, lineY - 2);
                int itemY = lineY;
                lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId), x + 22, lineY, summaryW - 22, -6231830);
                // Each item line takes at least 18 pixels, so the mini item icon fits even when
                // the text is one line.
                lineY = Math.max(lineY, itemY + 18);
            }
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.CONTAINER_TYPE)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), x, lineY, summaryW, -1);
        }
        // The item filter and source slot lines also require the parameter to be visible; the
        // other lines only require the action to have that kind.
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.SOURCE_SLOT) && step.isParameterVisible(CyanKeyActionParameterKind.SOURCE_SLOT, catalog)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.TARGET_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.HOTBAR_SLOT)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_OPTIONS)) {
            lineY = drawWrappedText(context, Component.literal(playerOptionsSummary(step)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.PLAYER_ANIMATION_MODE)) {
            lineY = drawWrappedText(context, Component.literal(animationModeSummary(step)), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.DELAY_TICKS)) {
            lineY = drawWrappedText(context, Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), x, lineY, summaryW, -1);
        }
        if (step.hasParameterKind(catalog, CyanKeyActionParameterKind.COMMAND_TEXT) || step.hasParameterKind(catalog, CyanKeyActionParameterKind.CHAT_TEXT)) {
            // Blank chat or command text shows as "..."; this is the last line, so its returned y
            // is not used.
            drawWrappedText(context, Component.literal(step.textValue.isBlank() ? "..." : step.textValue), x, lineY, summaryW, -1);
        }
    }

    /**
     * Screen-space rectangle, tested as half-open: Rect(10,10,20,19) contains (29,28) but not
     * (30,10).
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Pairs a hit rectangle with the action run when that rectangle is clicked.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    /**
     * The id keys actionGroupExpanded, the label is shown as literal text, and actionIds are
     * catalog action ids in display order.
     */
    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

}
