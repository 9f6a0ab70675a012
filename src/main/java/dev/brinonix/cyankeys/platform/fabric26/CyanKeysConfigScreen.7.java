/*
 * Builds the client screen for editing macro keybinds. It places a binding list on the left and a
 * content area split into trigger, steps and parameter columns, sized from the current font,
 * screen width and saved bindings. Each saved binding becomes an EditorDraft whose EditorSteps
 * hold indices into the shared catalog. The summary helpers turn a step's parameters into text,
 * and the height helpers measure that same text, so row heights match what is drawn. The layout
 * getters call one another (contentX uses leftPanelWidth, column X values chain left to right), so
 * every call reflects the current width and bindings.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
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
    /**
     * Only one tab exists; its label width is also a lower bound for the left panel in
     * leftPanelWidth.
     */
    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private final CyanKeysMod mod;
    /**
     * Built once per screen instance. Every actionIndex, triggerIndex and container index in the
     * drafts is a position in this catalog's lists, so they are only meaningful against this same
     * catalog.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());

    /**
     * Produces "<source label> -> <target label>" from the two selected containers of the step.
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * Example: hotbar slots [0, 2] in ALL mode give "All 1, 3"; inventory slot [4] in ANY mode
     * gives just "4", while [4, 5] gives "Any of 4, 5". A NONE mode or an empty list always reads
     * "Any".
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
            // The early return already handles NONE; this case only keeps the switch expression
            // exhaustive.
            case NONE -> "Any";
        };
    }

    /**
     * Counts the seven skin-layer flags. Example: only cape and hat on with a left main hand gives
     * "2/7 skin layers, left main hand".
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
        // Any main-hand value other than LEFT is shown as "right".
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    private String animationModeSummary(EditorStep step) {
        // There is no default branch, so a new animation mode will not compile until it gets a
        // label here.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Adds 1 to each slot in a new list, leaving the caller's list unchanged; slot 0 becomes
        // "1".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Separates entries with ", "; an empty list yields an empty string.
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
     * Scales the texture to the column, never above 1 and never below 0.55. Example: a 120 px
     * column and a 176 px texture give 0.68; an 80 px column would give 0.45, raised to 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, columnW / (float) textureW));
    }

    /**
     * Numbers slots row-major with an 18 px pitch. Example: with 9 columns, row 1, column 2 is
     * slot 11 at (startX + 36, startY + 18).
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

    private int rowControlStackHeight() {
        return 3 * 9;
    }

    /**
     * Measures rows with the steps column width less 8. This must stay equal to the width used
     * when drawing rows, or the scroll total will not match the drawn list.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are a fixed 39 px (27 + 12). The selected row is at least that, otherwise 32
     * plus its summary height; for example, a 44 px summary gives 76.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * The step's actionIndex must be a valid index into the catalog's action types. Only
     * parameters that the step reports as visible are measured.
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
                // Mode and toggle parameters add no summary text, so they contribute no height.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty item list is measured as one "Any" entry, so the filter always
                    // takes at least one row.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        // Each item row is at least 18 px tall, and its text wraps at 22 px less
                        // than the summary width.
                        itemHeight += Math.max(18, wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.item",
                                itemId.isBlank() ? "Any" : itemId), summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Falls back to one 11 px line when every visible parameter contributes zero.
        return Math.max(11, height);
    }

    /**
     * Subtracts 63 px for the number box, controls and padding, with a 40 px floor. Example: a 222
     * px column gives 159.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return 42;
    }

    /**
     * Keeps 42 px free at the bottom of the screen.
     */
    private int contentBottomY() {
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab label plus 36 and each binding title plus 73 (45 + 28). It is
     * clamped to at least 170 and at most min(340, max(180, width / 3)); for example, a 900 px
     * screen caps it at 300, and a 480 px screen caps it at 180.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable(Tab.KEYBINDS.translationKey)) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    /**
     * Adds a 10 px left margin and a 12 px gap after the panel.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sized to the widest trigger label, and kept between 96 and a third of the space left after
     * 44 px of padding, never above 170. If a third is under 96, clamp returns 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Takes half of what remains after the trigger column. The cap leaves roughly 150 px for
     * parameters and never drops below 170. Example: remaining 436 gives 218, within the cap of
     * min(310, 286) = 286.
     */
    private int stepsColumnWidth() {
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

    /**
     * Uses the rest of the content area minus 12 px of right padding, but never less than 120,
     * even if this runs past the edge.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    /**
     * With a 42 px content top this is 104, so the parameter list begins at 122.
     */
    private int sectionTopY() {
        return contentTopY() + 20 + 42;
    }

    private int parameterListTop() {
        return sectionTopY() + 18;
    }

    private int editorNameX() {
        return triggerColumnX();
    }

    private int editorNameY() {
        return contentTopY() + 10;
    }

    /**
     * Reads the settings on each call, so the label follows the current enabled state.
     */
    private Component enabledText() {
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If even "..." alone does not
     * fit, end reaches 0 and "..." is returned anyway.
     */
    private String truncate(String value, int maxWidth) {
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && this.font.width(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    private int drawWrappedText(Fabric26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        // The width is clamped to at least 1 so split always gets a positive width.
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same 11 px line height and one-line minimum as drawWrappedText, so measured
        // heights equal drawn ones.
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins: clamp(50, 96, 40) returns 96.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Edges are half-open, so rectangles that only touch do not intersect. Example: a rect with x
     * 0 and width 10 against a clip starting at x 10 gives false.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Ignores X entirely. It is true only when the rect lies fully inside the clip's vertical
     * span, with the edges inclusive.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * A mutable editing copy of one binding. An index of -1 means no trigger or no selected step.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Converts each macro action into a step by finding the matching action id in the catalog.
         * Actions of an unhandled type, or whose id is not in the catalog, leave step null and are
         * left out of the draft.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // A move-stack action maps to "transfer" when the catalog has it, otherwise to
                    // "transfer_item_slot".
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // PLAYER scope maps to container index 0 and any other scope to 1. Each
                        // side gets its single slot in ANY mode.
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
                        // The stored container type id is looked up first. A blank or unknown id
                        // falls back to 0 for a player scope or 1 otherwise.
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
                    // OFF maps to the off-hand id; any other hand maps to the main-hand id.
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
            // An unknown trigger kind falls back to the first trigger only when there are steps; a
            // draft with no steps keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            // The first step starts selected so the parameter column has something to show.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null for -1 or any index outside the step list.
         */
        EditorStep selectedStep() {
            if (this.selectedStepIndex >= 0 && this.selectedStepIndex < this.steps.size()) {
                return this.steps.get(this.selectedStepIndex);
            }
            return null;
        }

        /**
         * A linear search that returns the first matching id, or -1.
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

        /**
         * The fallback is clamped to the last container index. Example: with one container type, a
         * fallback of 1 becomes 0.
         */
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
            if (id != null && !id.isBlank()) {
                for (int i = 0; i < catalog.containerTypes().size(); i++) {
                    if (catalog.containerTypes().get(i).id().equals(id)) {
                        return i;
                    }
                }
            }
            return Math.max(0, Math.min(fallback, catalog.containerTypes().size() - 1));
        }
    }

    /**
     * Half-open bounds: a point at x + w or y + h is outside.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Chooses which of a step's slot lists is read or edited; HOTBAR slots are shown 1-based.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Pairs a clickable area with the action run when it is clicked.
     */
    private record UiButton(Rect rect, Runnable action) {}

    private record ItemHitbox(Rect rect, String itemId) {}

    /**
     * Records which slot list and slot index a clicked area maps to.
     */
    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {}

    private record ActionGroup(String id, String label, List<String> actionIds) {}
    /**
     * A slot number and its pixel position, as produced by gridPlacements.
     */
    private record SlotPlacement(int slot, int x, int y) {}
}
