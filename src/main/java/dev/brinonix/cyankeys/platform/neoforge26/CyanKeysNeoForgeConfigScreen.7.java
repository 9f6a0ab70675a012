/*
 * Backs a keybind-macro editor screen in three parts: layout geometry, summary text and draft
 * loading. The geometry places a left binding list beside trigger, steps and parameter columns.
 * The summary text describes each step's parameters, and its wrapped height sizes the step rows.
 * EditorDraft.fromBinding turns a saved binding into editable steps by mapping each action onto an
 * index in the catalog. The layout methods read the Screen's width, height and font, so they give
 * sensible values only once the screen has been sized. Column positions chain from left to right:
 * contentX feeds triggerColumnX, which feeds stepsColumnX, which feeds parameterColumnX.
 */
package dev.brinonix.cyankeys.platform.neoforge26;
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

final class CyanKeysNeoForgeConfigScreen extends Screen {
    private final CyanKeysMod mod;

    /**
     * Steps and drafts store positions in this catalog's action, trigger and container lists
     * rather than ids, so every stored index is only meaningful against this catalog's list order.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());

    /**
     * Joins the labels of the selected source and target containers with " -> ", giving for
     * example "A -> B".
     */
    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> " + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * Gives "Any" when the mode is NONE or the list is empty. Hotbar slots are shifted to 1-based,
     * so hotbar [0, 2] with ALL reads "All 1, 3". Source [5] with ANY reads just "5", and source
     * [5, 7] with ANY reads "Any of 5, 7".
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
            // Already handled by the early return; it is listed only so the switch expression
            // covers every constant.
            case NONE -> "Any";
        };
    }

    /**
     * Counts how many of the seven skin-layer flags are set. With cape and hat on and a LEFT main
     * hand this gives "2/7 skin layers, left main hand". Any main hand other than LEFT reads as
     * "right".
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
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    // Hotbar slots are shown 1-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // Builds a new list so the caller's stored 0-based indexes are left untouched; for example
        // [0, 8] becomes "1, 9".
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Comma-separates the values in list order; an empty list yields an empty string.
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

    private float vanillaScale(int columnW, int textureW) {
        // Fits a texture into a column, never enlarging it and never shrinking below 0.55. For a
        // 176-wide texture, a column of 120 gives about 0.68, a column of 200 gives 1 and a column
        // of 80 gives 0.55.
        return Math.min(1F, Math.max(0.55F, columnW / (float) textureW));
    }

    /**
     * Numbers the slots row by row on an 18-pixel pitch. With 9 columns, slot 10 is row 1, column
     * 1, placed at (startX + 18, startY + 18).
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
        return 27;
    }

    /**
     * Sums every row with the same rule stepRowHeight uses, taking the steps column width minus 8
     * as the row width.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are a fixed 39 pixels (27 + 12). The selected row grows to 32 plus its
     * summary height, so a 22-pixel summary gives max(39, 54) = 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * Returns one line (11) for actions with no parameters. Otherwise it adds the wrapped height
     * of each visible parameter's summary, and mode and swap parameters add nothing. The result
     * never drops below 11.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        // step.actionIndex must be a valid position in the catalog's action list, or this lookup
        // throws.
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                case ITEM_FILTER -> {
                    // An empty filter is measured as a single blank id, which reads as "Any", so
                    // it still takes one row.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        // Each item row is at least 18 pixels tall, and its text wraps 22 pixels
                        // narrower than the summary.
                        itemHeight += Math.max(18, wrappedTextHeight(
                                Component.translatable("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                                summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.container", transferSummary(step)), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.source",
                                slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                                slotSelectionSummary(step, SlotTarget.SOURCE)), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.target",
                                slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                                slotSelectionSummary(step, SlotTarget.TARGET)), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.summary.hotbar",
                                slotSelectionSummary(step, SlotTarget.HOTBAR)), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(
                        Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(
                        Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
            };
        }
        return Math.max(11, height);
    }

    /**
     * Takes off the number box (18), the controls (27) and 18 of spacing. A column of 162 leaves
     * 99, and very narrow columns still get 40.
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
        // Keeps 42 pixels clear at the bottom of the screen.
        return height - 32 - 10;
    }

    /**
     * Widens to fit the tab label plus 36, or the longest binding title plus 73. The result is
     * clamped between 170 and min(340, max(180, width / 3)); at width 900 the cap is 300. The
     * upper bound never drops below 180, so it never falls under the minimum.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, width / 3)));
    }

    private int contentX() {
        // A 10-pixel outer margin, then the left panel, then a 12-pixel gap.
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return width - contentX() - 10;
    }

    /**
     * Sized to fit the header or the widest trigger label. It is capped at a third of the usable
     * content width, but never below 96, because clamp lets the minimum win.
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
        // Splits what remains after the trigger column and 44 pixels of padding. With 500
        // remaining, half is 250, inside [170, 310]. With 300 remaining, half is 150, which rises
        // to 170 because the cap is max(170, 150).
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
        // Takes everything up to 12 pixels before the content's right edge, but at least 120 even
        // if that runs past it.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // The section header sits 62 pixels below the content top, and the parameter list starts
        // 18 pixels under that.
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
        return Component.translatable(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops characters from the end until the text plus "..." fits. If no prefix fits, the result
     * is "..." alone, which can still be wider than maxWidth. Each step re-measures the string, so
     * long values cost one width call per removed character.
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
     * Lines advance 11 pixels each. The returned y is just below the text, and it moves down at
     * least one line even when the split yields nothing, matching wrappedTextHeight.
     */
    private int drawWrappedText(NeoForge26DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    private int wrappedTextHeight(Component text, int maxWidth) {
        // Must agree with drawWrappedText: the line count, floored at 1, times 11, so three
        // wrapped lines measure 33. A width of at least 1 is passed so split never gets zero or a
        // negative width.
        return Math.max(1, font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * If max is below min, min wins, because it is applied last.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses half-open edges, so rectangles that only touch along a side do not count as
     * intersecting.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    private boolean containsVertically(Rect rect, Rect clip) {
        // Checks only that the rect lies wholly within the clip vertically; horizontal overflow is
        // ignored.
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    // Checks for a class without initializing it.
    private static boolean isClassPresent(String className) {
        try {
            // Passing false skips static initialization. Only ClassNotFoundException is turned
            // into false; other loading errors still propagate.
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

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
     * Chooses which of a step's slot lists a call reads or writes. HOTBAR lists are shown 1-based
     * in summaries.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open on both axes, so Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10).
         */
        boolean contains(int px, int py) {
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
     * A slot number paired with its pixel position, as produced by gridPlacements.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * A mutable working copy of one binding. An index of -1 means no trigger or no selected step,
     * and repeatCount starts at 1.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        // Builds editor steps from a saved binding; actions without a matching catalog type are skipped.
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // Move actions prefer the "transfer" type and fall back to "transfer_item_slot".
                // Container indexes are catalog positions: 0 for PLAYER scope and 1 for anything
                // else. Each endpoint becomes a single-slot ANY selection.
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
                        // The saved container type id is looked up first. Only when it is missing
                        // or blank does the scope-based 0 or 1 apply, clamped to the catalog's
                        // size.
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
                    // A hand of OFF maps to "swing_off_hand"; any other hand maps to
                    // "swing_main_hand".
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
                // Actions of an unlisted class, or whose id is not in the catalog, are dropped.
                // Step positions can therefore differ from the binding's action positions.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // An unknown trigger id falls back to the first trigger only when at least one step
            // was loaded; otherwise it stays -1.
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
         * Returns null when nothing is selected or the index has fallen out of range, for example
         * after steps shrink, so callers must check.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * A linear search by id that returns the first match, or -1 when absent; indexOfTrigger
         * works the same way.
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
         * A null or blank id skips the search. The fallback is clamped to the range 0 to size - 1.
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
}
