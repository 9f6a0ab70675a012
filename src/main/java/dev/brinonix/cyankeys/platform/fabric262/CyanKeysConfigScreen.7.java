/*
 * Holds the layout arithmetic, summary text and editable draft model behind a keybind editor
 * screen. EditorDraft.fromBinding turns a binding's macro actions into EditorStep rows by finding
 * each action's id in the catalog, and the step-list height methods measure those rows from the
 * same summary strings the editor shows. Horizontal layout is a chain: the left panel width fixes
 * contentX, which fixes the trigger column, then the steps column, then the parameter column, so
 * changing one width shifts every column to its right. Text heights use the font's line splitting
 * at 11 px per line, the same pitch drawWrappedText advances by.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import dev.brinonix.cyankeys.CyanKeysMod;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class CyanKeysConfigScreen extends Screen {
    private final CyanKeysMod mod;
    /**
     * Built once per screen. Every actionIndex, triggerIndex and container index kept in
     * EditorDraft and EditorStep is a position in this catalog's lists, so those indices only make
     * sense against this same instance.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());

    /**
     * Joins the source and target container button labels with " -> ", giving text of the form "A
     * -> B".
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString() + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or an empty slot list both read as "Any". For example, HOTBAR with ALL and [0, 2]
     * gives "All 1, 3", SOURCE with ANY and [5] gives "5", and ANY with [5, 7] gives "Any of 5,
     * 7". The NONE case in the switch is reached only through the early return, but a switch
     * expression with no default must cover every constant.
     */
    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode == CyanSlotSelectionMode.NONE || slots.isEmpty()) {
            return "Any";
        }
        String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
        return switch (mode) {
            case ALL -> "All " + joined;
            case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
            case NONE -> "Any";
        };
    }

    /**
     * Counts the seven skin-layer flags. For example, a cape and a hat give "2/7 skin layers,
     * right main hand". Any main hand other than LEFT reads as "right".
     */
    private String playerOptionsSummary(EditorStep step) {
        int enabledLayers = 0;
        enabledLayers += step.skinCape ? 1 : 0;
        enabledLayers += step.skinJacket ? 1 : 0;
        enabledLayers += step.skinLeftSleeve ? 1 : 0;
        enabledLayers += step.skinRightSleeve ? 1 : 0;
        enabledLayers += step.skinLeftPants ? 1 : 0;
        enabledLayers += step.skinRightPants ? 1 : 0;
        enabledLayers += step.skinHat ? 1 : 0;
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    /**
     * The switch has no default, so each animation mode needs its own case here.
     */
    private String animationModeSummary(EditorStep step) {
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Works on a new list, so the caller's stored 0-based indices stay unchanged. For example,
        // [0, 8] is shown as "1, 9".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", " and no trailing separator. An empty list gives an empty string.
     */
    private static String joinSlots(List<Integer> slots) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < slots.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(slots.get(i));
        }
        return builder.toString();
    }

    /**
     * Scales by column width over texture width, clamped to [0.55, 1], so it never enlarges. For
     * example, 88/176 = 0.5 becomes 0.55, and 200/176 becomes 1.0.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / textureW));
    }

    /**
     * Numbers slots row-major on an 18 px pitch. With 9 columns, slot 10 is row 1, column 1,
     * placed at (startX + 18, startY + 18).
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column, startX + column * 18, startY + row * 18));
            }
        }
        return placements;
    }

    /**
     * An unselected step row is this height plus 12, which is 39 px.
     */
    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Only the selected row can be taller than 39 px. The total is therefore 39 per row plus that
     * row's extra height, measured at the steps column width less 8.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * A selected row is max(39, 32 + summary height). For example, a summary that wraps to two
     * lines (22 px) gives 54 px.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Mirrors the summary lines of the selected step. An action with no parameters takes one 11 px
     * line, and parameters hidden by isParameterVisible add nothing. For example, an item filter
     * with two single-line ids (2 × 18 = 36) plus a one-line delay (11) gives 47.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // These kinds add no summary height.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty filter is measured as one blank entry, so an "Any" row is still
                    // counted. Each item row is at least 18 px and is wrapped 22 px narrower than
                    // the summary.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(
                            Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                            summaryW - 22
                        ));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)),
                    summaryW
                );
                case SOURCE_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.source",
                        slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                        slotSelectionSummary(step, SlotTarget.SOURCE)),
                    summaryW
                );
                case TARGET_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.target",
                        slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                        slotSelectionSummary(step, SlotTarget.TARGET)),
                    summaryW
                );
                case HOTBAR_SLOT -> wrappedTextHeight(
                    Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)),
                    summaryW
                );
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "...", so the line never collapses to nothing.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Floor of one line for when every visible parameter is a zero-height kind.
        return Math.max(11, height);
    }

    /**
     * Removes an 18 px number badge, 27 px of controls and 18 px of padding, with a 40 px minimum.
     * For example, a column width of 222 gives 222 − 18 − 27 − 18 = 159.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return 42;
    }

    private int contentBottomY() {
        // Leaves 42 px below the content area at the bottom of the screen.
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab title plus 36 and each binding title plus 73. The upper bound is
     * min(340, max(180, width / 3)), so a 900 px screen allows up to 300 px and a 450 px screen
     * allows only 180 px.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    private int contentX() {
        // A 10 px screen margin plus a 12 px gap after the left panel.
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sizes the column to the widest trigger label. The available width is at least 120, so
     * available / 3 can fall below 96, and then clamp returns 96. For example, a content width of
     * 600 gives available 556 and a cap of min(170, 185) = 170.
     */
    private int triggerColumnWidth() {
        int desired = font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    private int stepsColumnWidth() {
        // Gives half the width left after padding and the trigger column. The cap is max(170,
        // min(310, remaining − 150)). For example, remaining 460 gives 230. Remaining 250 gives
        // 125, which is raised to 170, so the column can overflow rather than shrink below 170.
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + 12;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    private int parameterColumnWidth() {
        // Fills up to the content's right edge less 12 px, but is never narrower than 120 even
        // when that overruns the screen.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // Section headers sit 104 px from the top, and parameterListTop puts the parameter list 18
        // px lower.
        return contentTopY() + 62;
    }

    private int parameterListTop() {
        return sectionTopY() + 18;
    }

    private int editorNameX() {
        return triggerColumnX();
    }

    private int editorNameY() {
        // The draft's name sits 52 px from the top, aligned with the trigger column.
        return contentTopY() + 10;
    }

    private Component enabledText() {
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops one character at a time from the end until the prefix plus "..." fits, measuring the
     * width on every pass. If even "..." is too wide, the loop reaches 0 and returns "...".
     */
    private String truncate(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && font.width(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Returns the y just below the last drawn line. Text that yields no lines still advances one
     * line, which matches the Math.max(1, ...) in wrappedTextHeight. The width is floored at 1 so
     * the split always gets a positive width.
     */
    private int drawWrappedText(Fabric26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same split and 11 px pitch as drawWrappedText, so the measured heights equal
        // the drawn ones.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins, and several width methods rely on this to set their floors.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Treats rectangles as half-open, so edges that only touch do not count. A rect at x = 0 with
     * w = 10 does not meet a clip starting at x = 10.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
            && rect.x + rect.w > clip.x
            && rect.y < clip.y + clip.h
            && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical extent, and the full rect must lie inside the clip. Touching the
     * top or bottom edge is allowed.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");
        private final String translationKey;
        Tab(String translationKey) { this.translationKey = translationKey; }
    }

    private enum DeleteTarget { NONE, KEYBIND, STEP }

    /**
     * Chooses which slot list and selection mode of an EditorStep to read. HOTBAR also switches
     * the summary to 1-based numbers.
     */
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * A mutable working copy of one binding. An index of -1 means no trigger or no step is
     * selected.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Maps actions in order to steps. If the catalog has no id for an action, that action is
         * left out of the draft without notice. The trigger falls back to index 0 only when at
         * least one step was built, and the first step is selected when any exist.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // Prefers "transfer" and falls back to "transfer_item_slot". Either way, the
                    // single source and target slots become one-element ANY selections in slot
                    // reference mode 1.
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // PLAYER scope maps to container index 0 and any other scope to 1. These
                        // are fixed positions, not looked up in the catalog as in the transfer
                        // branch.
                        step.sourceContainerIndex = move.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.targetContainerIndex = move.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.setSourceSlots(List.of(move.from().index()), CyanSlotSelectionMode.ANY);
                        step.setTargetSlots(List.of(move.to().index()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanTransferAction transfer) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = transfer.mode();
                        step.setItemIds(transfer.itemIds());
                        step.setSourceSlots(transfer.sourceSlots(), transfer.sourceSlotMode());
                        step.setTargetSlots(transfer.targetSlots(), transfer.targetSlotMode());
                        step.swapItems = transfer.swapItems();
                        // Looks up the container type id, and falls back to the scope-based
                        // position when the id is blank or not in the catalog.
                        step.sourceContainerIndex = indexOfContainer(catalog, transfer.fromContainerTypeId(), transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                        step.targetContainerIndex = indexOfContainer(catalog, transfer.toContainerTypeId(), transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                    }
                } else if (action instanceof CyanDropAction drop) {
                    int actionIndex = indexOfAction(catalog, "drop");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = drop.mode();
                        step.setItemIds(drop.itemIds());
                        step.setSourceSlots(drop.sourceSlots(), drop.sourceSlotMode());
                    }
                } else if (action instanceof CyanRunCommandAction command) {
                    int actionIndex = indexOfAction(catalog, "run_command");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.textValue = command.command();
                    }
                } else if (action instanceof CyanSendChatAction chat) {
                    int actionIndex = indexOfAction(catalog, "send_chat");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.textValue = chat.message();
                    }
                } else if (action instanceof CyanDelayAction delay) {
                    int actionIndex = indexOfAction(catalog, "delay_ticks");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.delayTicks = delay.ticks();
                    }
                } else if (action instanceof CyanPlayerOptionsAction playerOptions) {
                    int actionIndex = indexOfAction(catalog, "player_options");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.applyPlayerOptions(playerOptions.options());
                    }
                } else if (action instanceof CyanSwingHandAction swing) {
                    // OFF selects the off-hand swing id, and any other hand selects the main-hand
                    // id.
                    int actionIndex = indexOfAction(catalog, swing.hand() == CyanPlayerHand.OFF ? "swing_off_hand" : "swing_main_hand");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                    }
                } else if (action instanceof CyanSelectHotbarSlotAction selectHotbarSlot) {
                    int actionIndex = indexOfAction(catalog, "select_hotbar_slot");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.setHotbarSlots(List.of(selectHotbarSlot.slot()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanPlayerAnimationAction animation) {
                    int actionIndex = indexOfAction(catalog, EditorStep.actionIdForAnimation(animation.animation()));
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.animationMode = animation.mode();
                    }
                }
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null when nothing is selected or the index is past the end, for example after
         * steps were removed, so callers must check for null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex < 0 || selectedStepIndex >= steps.size()) {
                return null;
            }
            return steps.get(selectedStepIndex);
        }

        /**
         * Linear search that returns the first matching id, or -1 when there is none.
         */
        private static int indexOfAction(CyanKeybindEditorCatalog catalog, String id) {
            for (int i = 0; i < catalog.actionTypes().size(); i++) {
                if (catalog.actionTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        private static int indexOfTrigger(CyanKeybindEditorCatalog catalog, String id) {
            for (int i = 0; i < catalog.triggerTypes().size(); i++) {
                if (catalog.triggerTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        // Falls back to the scope-based index, clamped to the catalog's containers.
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
            // Null or blank ids skip the search. For example, a fallback of 1 with a single
            // container clamps to 0, and an empty container list still returns 0.
            if (id == null || id.isBlank()) {
                return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
            }
            for (int i = 0; i < catalog.containerTypes().size(); i++) {
                if (catalog.containerTypes().get(i).id().equals(id)) {
                    return i;
                }
            }
            return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
        }

    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds, so a point at x + w or y + h is outside.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Pairs a clickable area with the action to run when it is clicked.
     */
    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

    /**
     * A slot index with its pixel position, as produced by gridPlacements.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

}
