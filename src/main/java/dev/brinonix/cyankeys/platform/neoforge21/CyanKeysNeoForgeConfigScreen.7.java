/*
 * Computes the pixel layout and text summaries for a keybind macro editor screen, and turns a
 * stored macro binding into an editable draft. The column geometry is a chain: the left panel
 * width sets the content x, the content width sets the trigger column, that sets the steps column,
 * and that sets the parameter column. Every value is recomputed from the current screen size and
 * font on each call. Step row heights come from the selected step's wrapped summary, measured on
 * the same 11-pixel line pitch that drawWrappedText advances by. EditorDraft.fromBinding maps each
 * macro action to an index in the catalog's action list.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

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

/**
 * NeoForge 1.21 config screen for CyanKeys: layout and summary helpers for the keybind editor.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {
    private final CyanKeysMod mod;
    /**
     * Built once per screen instance. The order of its actionTypes list defines the indices stored
     * in a step's actionIndex, which selectedStepSummaryHeight later reads back.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());

    /**
     * Counts the seven skin-layer flags; with only cape and hat on, this gives "2/7 skin layers,
     * right main hand". Any mainHand other than LEFT is reported as right.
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
        // The switch expression has no default, so it must name every animation mode constant. It
        // yields fixed English labels, not translated ones.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }

    /**
     * Shifts zero-based slots to one-based for display, so [0, 8] becomes "1, 9". The copy leaves
     * the caller's list untouched, and a null element would fail on unboxing.
     */
    private static String joinHotbarSlots(List<Integer> slots) {
        List<Integer> displaySlots = new ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Puts a separator before every element except the first, so an empty list gives an empty
     * string and [3] gives "3".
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
     * Clamps the column-to-texture ratio into [0.55, 1]. For example, columnW 88 and textureW 176
     * give 0.5, which is raised to 0.55, while a column wider than the texture never scales above
     * 1.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float)columnW / textureW));
    }

    /**
     * Produces placements in row-major order with an 18-pixel pitch and slot index
     * row*columns+column. With 9 columns, slot 10 is row 1, column 1, placed at (startX+18,
     * startY+18).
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
     * Fixed height of a row's control stack; unselected rows add 12 to it, so each of them is 39
     * pixels tall.
     */
    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums the row heights at the steps column width minus 8. Only the selected row varies with
     * width; every other row counts as 39, so three steps with none selected total 117.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    /**
     * Unselected rows are always 39. The selected row is 32 plus its summary height, never under
     * 39. Because the summary height is at least 11, a selected row is at least 43; a two-line
     * summary (22) gives 54.
     */
    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        return Math.max(rowControlStackHeight() + 12, 32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW)));
    }

    /**
     * step.actionIndex must be a valid index into the catalog's action types, or the lookup
     * throws. An action with no parameters reserves one 11-pixel line. Otherwise the method sums
     * the heights of visible parameters only, and the result is floored at 11.
     */
    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = this.catalog.actionTypes().get(step.actionIndex);
        if (actionType.parameters().isEmpty()) {
            return 11;
        }

        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            if (!step.isParameterVisible(parameter.kind(), this.catalog)) {
                continue;
            }

            height += switch (parameter.kind()) {
                // These mode and toggle parameters add no summary height of their own.
                case SLOT_REFERENCE_MODE, SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    // An empty item list is measured as a single "Any" entry. Each entry is at
                    // least 18 pixels tall and wraps in 22 pixels less width than the other
                    // summaries, so two one-line items give 36.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    int itemHeight = 0;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(Component.translatable(
                            "screen.cyankeys.keybinds.summary.item",
                            itemId.isBlank() ? "Any" : itemId
                        ), summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.container",
                    transferSummary(step)
                ), summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.source",
                    slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                    slotSelectionSummary(step, SlotTarget.SOURCE)
                ), summaryW);
                case TARGET_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.target",
                    slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                    slotSelectionSummary(step, SlotTarget.TARGET)
                ), summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(Component.translatable(
                    "screen.cyankeys.keybinds.summary.hotbar",
                    slotSelectionSummary(step, SlotTarget.HOTBAR)
                ), summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(Component.literal(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(Component.literal(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(Component.translatable("screen.cyankeys.keybinds.delay_ticks", step.delayTicks), summaryW);
                // Blank text is measured as "..." so the summary still takes its line.
                case COMMAND_TEXT, CHAT_TEXT -> wrappedTextHeight(Component.literal(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }

        return Math.max(11, height);
    }

    /**
     * Reserves 18 pixels for the step number, 27 for the controls and another 18, so columnW 200
     * leaves 137. The 40-pixel floor keeps the wrap width positive in narrow columns.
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
        // The content area ends 42 pixels above the bottom of the screen.
        return this.height - 32 - 10;
    }

    /**
     * Takes the widest of the tab label plus 36 and each binding title plus 73 (45 for controls
     * and 28 for padding). The upper bound is min(340, max(180, width/3)): width 900 caps it at
     * 300 and width 300 caps it at 180. That bound is never below the 170 minimum.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = this.font.width(Component.translatable("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : this.mod.settings().bindings()) {
            desired = Math.max(desired, this.font.width(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, this.width / 3)));
    }

    /**
     * 10-pixel outer margin, then the left panel, then a 12-pixel gap.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + 12;
    }

    private int contentWidth() {
        return this.width - contentX() - 10;
    }

    /**
     * Sizes the column to the widest of the header and each trigger label. When the available
     * width is small, available/3 can fall below 96; clamp then returns 96. For example,
     * contentWidth 200 gives available 156, a cap of 52 and a result of 96.
     */
    private int triggerColumnWidth() {
        int desired = this.font.width(Component.translatable("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : this.catalog.triggerTypes()) {
            desired = Math.max(desired, this.font.width(Component.translatable(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - 24 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    private int stepsColumnWidth() {
        // Takes half of what remains after padding and the trigger column, bounded to [170, 310].
        // The upper bound also leaves 150 pixels for the parameter column when it can. With
        // remaining 500 the result is 250; with remaining 300 it is raised to 170.
        int remaining = contentWidth() - 24 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + 12;
    }

    private int stepsColumnX() {
        // The trigger, steps and parameter columns run left to right with 10-pixel gaps.
        return triggerColumnX() + triggerColumnWidth() + 10;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + 10;
    }

    private int parameterColumnWidth() {
        // Fills the rest of the content area up to a 12-pixel right inset. It is never under 120
        // pixels, even if that runs past the content edge.
        return Math.max(120, contentX() + contentWidth() - 12 - parameterColumnX());
    }

    private int sectionTopY() {
        // With the fixed 42-pixel content top, sections start at 104 and the parameter list at
        // 122.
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
     * Text that fits is returned unchanged. Otherwise one character is dropped at a time until the
     * rest plus "..." fits; this can reach an empty prefix and return "..." alone even when that
     * is wider than maxWidth. It makes one width measurement per dropped character.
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

    private int drawWrappedText(NeoForge21DrawContext context, Component text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (FormattedCharSequence line : this.font.split(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(this.font, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    /**
     * Uses the same split and 11-pixel pitch as drawWrappedText, so measured and drawn heights
     * agree; three wrapped lines give 33, and empty text still gives 11.
     */
    private int wrappedTextHeight(Component text, int maxWidth) {
        return Math.max(1, this.font.split(text, Math.max(1, maxWidth)).size()) * 11;
    }

    /**
     * If max is below min, min wins, which triggerColumnWidth relies on.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Overlap test on half-open edges: rectangles that only touch share no area and do not
     * intersect, and a zero-width or zero-height rectangle never intersects.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
            && rect.x + rect.w > clip.x
            && rect.y < clip.y + clip.h
            && rect.y + rect.h > clip.y;
    }

    /**
     * True only when the rectangle lies fully within the clip's vertical span; horizontal position
     * is ignored.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }

    /**
     * Passing false loads the class without initializing it, so the check runs no static
     * initializers. It only looks through this class's loader.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, CyanKeysNeoForgeConfigScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Each tab carries its translation key; KEYBINDS uses the same key that leftPanelWidth
     * measures.
     */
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
     * Distinguishes the three slot lists a step carries: source, target and hotbar.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * contains treats the right and bottom edges as exclusive, so a 10-wide rect at x 0 holds px 0
     * to 9.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= this.x && px < this.x + this.w && py >= this.y && py < this.y + this.h;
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
     * Output of gridPlacements: a slot index with its top-left pixel position.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Mutable editing state for one binding. An index of -1 means no trigger or no step is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        /**
         * Walks the macro's actions in order and makes one step per recognized action. Actions of
         * an unmatched type, or whose action id is not in the catalog, are dropped, so step
         * positions can differ from action positions. The trigger falls back to index 0 only when
         * at least one step survived, and the first step is selected whenever there is one.
         */
        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                if (action instanceof CyanMoveStackAction move) {
                    // Moves prefer the "transfer" action and fall back to "transfer_item_slot".
                    // They become reference mode 1 with single-slot lists. The container index is
                    // positional here: 0 for player scope, 1 otherwise, with no id lookup.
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
                        // Unlike moves, transfers look up the container by id and use the
                        // scope-based 0 or 1 only as a fallback.
                        step.sourceContainerIndex = indexOfContainer(
                            catalog,
                            transfer.fromContainerTypeId(),
                            transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1
                        );
                        step.targetContainerIndex = indexOfContainer(
                            catalog,
                            transfer.toContainerTypeId(),
                            transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1
                        );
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
                    // Only an OFF hand maps to the off-hand action; every other hand maps to the
                    // main-hand one.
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
                    // The action id comes from the animation itself, so each animation has its own
                    // catalog entry and a shared mode field.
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
            // A binding whose trigger id is unknown still gets trigger 0 if it has steps. With no
            // steps it keeps -1.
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
         * Returns null when nothing is selected or the index is past the end of the list, so
         * callers must check for null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search that returns the first matching id, or -1 when the id is absent.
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
         * A blank or unknown id falls back to the given index clamped into the list. For example,
         * a fallback of 1 with one container type gives 0. An empty container list also gives 0,
         * even though nothing exists at that index.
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
}
