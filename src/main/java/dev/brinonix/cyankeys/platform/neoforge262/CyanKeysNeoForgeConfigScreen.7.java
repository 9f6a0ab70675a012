/*
 * Turns saved macro bindings into editable drafts and works out the text summaries and pixel
 * geometry of a keybind editor screen. EditorDraft.fromBinding maps each macro action to a step
 * whose action, trigger and container choices are stored as indices into the screen's catalog
 * lists. Those drafts feed the row-height math: stepRowHeight asks selectedStepSummaryHeight,
 * which measures the same summary strings drawn for a selected step. Layout is chained: the left
 * panel width fixes contentX, the trigger column width sets where the steps column starts, and
 * both set the parameter column. Each of these is recomputed from the current screen size, font
 * and settings on every call.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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

final class CyanKeysNeoForgeConfigScreen extends Screen {
    private final CyanKeysMod mod;
    /**
     * Built once per screen instance. Every actionIndex, triggerIndex and container index kept in
     * a draft is a position in this catalog's lists, so those indices mean something only against
     * this same catalog.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());

    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Chooses which of a step's three slot lists a call reads. HOTBAR lists are stored zero-based
     * and shown one-based.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            // Half-open bounds: the left and top edges are inside, the right and bottom edges are
            // not. For example, Rect(10, 10, 5, 5) holds x values 10 to 14 but not 15.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record UiButton(Rect rect, Runnable action) {
    }

    private record ItemHitbox(Rect rect, String itemId) {
    }

    private record SlotHitbox(Rect rect, SlotTarget target, int slot) {
    }

    private record ActionGroup(String id, String label, List<String> actionIds) {
    }

    /**
     * A slot index paired with the pixel position where that slot is placed.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Mutable editing state for one binding. A value of -1 in triggerIndex or selectedStepIndex
     * means nothing is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        /**
         * Steps keep the order of the macro's actions. Actions that could not be matched to a
         * catalog entry leave no gap.
         */
        private final List<EditorStep> steps = new java.util.ArrayList<>();

        // Builds editor steps from a saved binding; actions without a matching catalog entry are skipped.
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // A move-stack action becomes a "transfer" step, or a "transfer_item_slot" step
                // when the catalog has no "transfer". Its reference mode is fixed to 1, each
                // side's container is index 0 for player scope and 1 otherwise, and each single
                // slot becomes an ANY selection.
                if (action instanceof CyanMoveStackAction move) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        step.sourceContainerIndex = move.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.targetContainerIndex = move.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1;
                        step.setSourceSlots(java.util.List.of(move.from().index()), CyanSlotSelectionMode.ANY);
                        step.setTargetSlots(java.util.List.of(move.to().index()), CyanSlotSelectionMode.ANY);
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
                        // The container type id is looked up first. A blank or unknown id falls
                        // back to 0 for player scope or 1 otherwise, clamped into the catalog's
                        // range.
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
                    // Any hand other than OFF maps to the main-hand swing entry.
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
                // A null step means the action type is unhandled here or its catalog id is
                // missing, so that action is silently dropped from the draft.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // If the trigger kind is not in the catalog, the first trigger is chosen, but only
            // when some step survived. A draft with no steps keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            // Copied as is, with no range check.
            draft.repeatCount = binding.repeatCount();
            // The first step is preselected so the editor opens with a step expanded. An empty
            // draft keeps -1.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null when nothing is selected or when the index no longer falls inside the step
         * list.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search that returns the first entry whose id matches, or -1. Callers treat a
         * negative result as an unsupported action and skip it.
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
         * Both a missing id and an unmatched id give the fallback clamped to [0, size - 1]. For
         * example, fallback 1 with a single container type gives 0. The result is never negative,
         * even for an empty list.
         */
        private static int indexOfContainer(CyanKeybindEditorCatalog catalog, String id, int fallback) {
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

    /**
     * Produces "source -> target" from the button labels of the two selected containers.
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or an empty list reads "Any". ALL reads "All 1, 2". ANY reads just the slot when
     * there is one, otherwise "Any of ...". For example, hotbar slots [0, 2] in ANY mode give "Any
     * of 1, 3".
     */
    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode == CyanSlotSelectionMode.NONE || slots.isEmpty()) {
            return "Any";
        }
        String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
        return switch (mode) {
            // This repeats the early return, and it is also needed because a switch expression
            // over an enum must cover every constant.
            case NONE -> "Any";
            case ALL -> "All " + joined;
            case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
        };
    }

    /**
     * Counts the seven skin-layer flags. For example, with only cape and hat on the result is "2/7
     * skin layers, right main hand". Any main hand other than LEFT is reported as right.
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

    private String animationModeSummary(EditorStep step) {
        // Has no default branch, so the compiler requires a case for every animation mode
        // constant.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are stored zero-based but shown one-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Builds a new list so the caller's zero-based values are left untouched. For example, [0,
        // 8] becomes "1, 9".
        List<Integer> displaySlots = new java.util.ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", ". An empty list gives an empty string.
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
     * Column width over texture width, clamped to [0.55, 1], so a texture is only ever shrunk. For
     * example, 120/176 gives about 0.68, 300/176 gives 1.0, and 50/176 gives 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / (float) textureW));
    }

    /**
     * Slots are numbered row-major on an 18-pixel pitch. For example, with 9 columns, row 1 column
     * 2 is slot 11 at (startX + 36, startY + 18).
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new java.util.ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column, startX + column * 18, startY + row * 18));
            }
        }
        return placements;
    }

    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums every row measured at the steps column width minus 8. Only the selected row can be
     * taller than the 39-pixel base.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are always 27 + 12 = 39 pixels. The selected row is 32 plus its summary
     * height, at least 39. For example, a two-line summary (22) gives max(39, 54) = 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Each wrapped line counts 11 pixels. Parameters hidden for the step's current settings are
     * skipped. An action with no parameters, or one whose parameters add nothing, still gets one
     * line.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        // Assumes actionIndex is a valid catalog index. fromBinding only creates steps from
        // indices it actually found.
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // These parameters add no summary height of their own.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case ITEM_FILTER -> {
                    int itemHeight = 0;
                    // An empty filter still reserves one "Any" row. Each item row is at least 18
                    // pixels tall, and its text wraps in a width 22 pixels narrower than the
                    // summary.
                    java.util.List<String> selectedItemIds = step.itemIds.isEmpty() ? java.util.List.of("") : step.itemIds;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(
                                18,
                                wrappedTextHeight(
                                        Component.translatable(
                                                "screen.cyankeys.keybinds.summary.item",
                                                itemId.isBlank() ? "Any" : itemId
                                        ),
                                        summaryW - 22
                                )
                        );
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE), slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET), slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "..." so the row still takes one line.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        return Math.max(11, height);
    }

    /**
     * Removes an 18-pixel number box, 27 pixels of controls and 18 pixels of spacing, with a floor
     * of 40. For example, a column of 162 gives 99.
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
        // Leaves 42 pixels free below the content area.
        return this.height - 32 - 10;
    }

    /**
     * Wide enough for the tab label plus 36, or for the longest binding title plus 73. The result
     * is clamped between 170 and min(340, max(180, width / 3)). For example, a screen 900 wide
     * caps it at 300.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : this.mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    private int contentX() {
        return 10 + this.leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - this.contentX() - 10;
    }

    /**
     * Fits the header plus 18, or the widest trigger label plus 16. The cap is a third of the
     * content width minus 44 (that base is at least 120), and never above 170. When the cap falls
     * below 96, clamp lets the minimum win, so the width stays at 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : this.catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, this.contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Takes half of what remains after the trigger column and gaps, at least 170. For example, 500
     * remaining gives 250, below the cap of min(310, 350). With 250 remaining the half is 125,
     * which is raised to 170.
     */
    private int stepsColumnWidth() {
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return this.contentX() + 12;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    /**
     * Extends to 12 pixels inside the content's right edge, but is never narrower than 120.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        return contentTopY() + 62;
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

    private Component enabledText() {
        return Component.translatable(this.mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If even "..." alone is too
     * wide, the loop stops at 0 and returns only "...".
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

    /**
     * Lines are drawn 11 pixels apart, and the returned y sits just below the last line. Text that
     * splits into no lines still advances one line, which matches wrappedTextHeight's one-line
     * minimum.
     */
    private int drawWrappedText(NeoForge26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Uses the same 11-pixel spacing and one-line minimum as drawWrappedText, so measured
        // heights agree with drawn ones.
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * When min exceeds max, min wins, because Math.max is applied last.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses strict comparisons, so rectangles that only touch along an edge do not count as
     * overlapping.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical span. It is true when the rect lies entirely between the clip's top
     * and bottom, whatever its x position.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * Class.forName with initialize set to false checks whether the class can be found by this
     * screen's class loader without running the class's static initializers. A
     * ClassNotFoundException becomes false.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
