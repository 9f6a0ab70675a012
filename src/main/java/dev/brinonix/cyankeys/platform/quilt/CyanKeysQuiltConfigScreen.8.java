/*
 * Holds the macro keybind configuration screen's data model and layout arithmetic: it turns a
 * stored CyanMacroBinding into an editable EditorDraft and computes the pixel geometry of the
 * panels, step rows and wrapped text. EditorDraft.fromBinding maps each macro action to an index
 * in this screen's catalog and fills an EditorStep, so drafts and catalog must stay paired. The
 * layout helpers form a chain: leftPanelWidth feeds contentX, which feeds contentWidth, the
 * trigger and steps column widths and every column x position, all recomputed on each call from
 * field_22789, field_22790 and the current binding titles. Rect and its hit-test helpers back
 * click detection and clipping of rows against visible areas.
 */
package dev.brinonix.cyankeys.platform.quilt;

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
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_5481;

final class CyanKeysQuiltConfigScreen extends class_437 {
    private final CyanKeysMod mod;
    /**
     * The action, trigger and container indices stored in EditorDraft and EditorStep are positions
     * in this instance's lists, so a draft is only meaningful against the catalog it was built
     * with.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());

    /**
     * Pixel layout constants: the header height is also the content top, and the footer height
     * plus PANEL_GAP is taken off the bottom in contentBottomY.
     */
    private static final int PANEL_HEADER_HEIGHT = 42;
    private static final int PANEL_FOOTER_HEIGHT = 32;
    private static final int PANEL_GAP = 10;
    private static final int PARAMETER_PANEL_PADDING = 12;
    private static final int CONTENT_PANEL_GAP = 12;
    private static final int PANEL_BUTTON_GAP = 10;
    /**
     * Eleven pixels is the same per-line height that drawWrappedText and wrappedTextHeight advance
     * by, so the fallback equals exactly one text line.
     */
    private static final int PARAMETER_VALUE_FALLBACK_HEIGHT = 11;
    /**
     * Slot grids are spaced by this size with no gap, so a 9-column row spans 162 pixels.
     */
    private static final int SLOT_BUTTON_SIZE = 18;

    private enum Tab {
        KEYBINDS("screen.cyankeys.tab.keybinds");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private enum DeleteTarget {
        NONE, KEYBIND, STEP
    }

    /**
     * Chooses which of a step's three slot lists a summary or SlotHitbox refers to.
     */
    private enum SlotTarget {
        SOURCE, TARGET, HOTBAR
    }

    /**
     * Bounds are half-open: Rect(10, 10, 18, 18) contains x 27 but not x 28, so adjacent 18-pixel
     * slot buttons never both claim a point.
     */
    private record Rect(int x, int y, int w, int h) {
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
     * One grid cell produced by gridPlacements: the slot number and the pixel position of its
     * top-left corner.
     */
    private record SlotPlacement(int slot, int x, int y) {
    }

    /**
     * Mutable editor state for one binding; -1 in triggerIndex or selectedStepIndex means no entry
     * is chosen.
     */
    private static final class EditorDraft {
        private int triggerIndex = -1;
        private int repeatCount = 1;
        private int selectedStepIndex = -1;
        private boolean addingAction;
        private String itemSearch = "";
        private final List<EditorStep> steps = new ArrayList<>();

        static EditorDraft fromBinding(CyanMacroBinding binding, CyanKeybindEditorCatalog catalog) {
            EditorDraft draft = new EditorDraft();
            for (CyanMacroAction action : binding.macro().actions()) {
                EditorStep step = null;
                // A single-slot move is shown as a transfer with slotReferenceMode 1 and one
                // source and one target slot, falling back to the transfer_item_slot action when
                // no transfer action exists.
                if (action instanceof CyanMoveStackAction move) {
                    int actionIndex = indexOfAction(catalog, "transfer");
                    if (actionIndex < 0) {
                        actionIndex = indexOfAction(catalog, "transfer_item_slot");
                    }
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.slotReferenceMode = 1;
                        // The container index is taken straight from scope, 0 for PLAYER and 1
                        // otherwise, without checking the catalog's container list.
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
                        // The stored container type id wins when the catalog knows it; otherwise
                        // the scope-derived 0 or 1 is used, clamped into the list.
                        step.sourceContainerIndex = indexOfContainer(catalog, transfer.fromContainerTypeId(),
                                transfer.from().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
                        step.targetContainerIndex = indexOfContainer(catalog, transfer.toContainerTypeId(),
                                transfer.to().scope() == CyanInventoryScope.PLAYER ? 0 : 1);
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
                    // The hand picks between two separate catalog actions, so the step itself
                    // carries no hand field.
                    int actionIndex = indexOfAction(catalog, swing.hand() == CyanPlayerHand.OFF
                            ? "swing_off_hand" : "swing_main_hand");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                    }
                } else if (action instanceof CyanSelectHotbarSlotAction selectHotbarSlot) {
                    int actionIndex = indexOfAction(catalog, "select_hotbar_slot");
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        // The single slot is wrapped in a one-element list with ANY mode, matching
                        // how multi-slot selections are stored.
                        step.setHotbarSlots(List.of(selectHotbarSlot.slot()), CyanSlotSelectionMode.ANY);
                    }
                } else if (action instanceof CyanPlayerAnimationAction animation) {
                    // The catalog id for an animation comes from EditorStep.actionIdForAnimation,
                    // so an animation with no matching catalog action yields -1 and no step.
                    int actionIndex = indexOfAction(catalog, EditorStep.actionIdForAnimation(animation.animation()));
                    if (actionIndex >= 0) {
                        step = EditorStep.forAction(actionIndex);
                        step.animationMode = animation.mode();
                    }
                }
                // Actions of an unhandled type, or whose action id is missing from the catalog,
                // produce no step, so the draft can hold fewer steps than the macro has actions.
                if (step != null) {
                    draft.steps.add(step);
                }
            }
            // An unknown trigger id falls back to the first trigger only when at least one step
            // was recovered; an empty draft keeps -1.
            draft.triggerIndex = indexOfTrigger(catalog, binding.triggerKind());
            if (draft.triggerIndex < 0 && !draft.steps.isEmpty()) {
                draft.triggerIndex = 0;
            }
            draft.repeatCount = binding.repeatCount();
            // The first recovered step starts selected so the editor opens with a step's details
            // showing.
            if (!draft.steps.isEmpty()) {
                draft.selectedStepIndex = 0;
            }
            return draft;
        }

        /**
         * Returns null both for -1 and for an index left out of range after steps shrink, so
         * callers must handle null.
         */
        EditorStep selectedStep() {
            if (selectedStepIndex >= 0 && selectedStepIndex < steps.size()) {
                return steps.get(selectedStepIndex);
            }
            return null;
        }

        /**
         * Linear search returning the first action whose id matches exactly, or -1 when none does.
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
         * Clamps the fallback into the list whenever the id is blank or unknown; with a single
         * container type, fallback 1 becomes 0.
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
    // Hotbar slots are shown one-based.
    private static String joinHotbarSlots(List<Integer> slots) {
        // For example, stored slots [0, 8] come out as "1, 9".
        List<Integer> displaySlots = new java.util.ArrayList<>(slots.size());
        for (Integer slot : slots) {
            displaySlots.add(slot + 1);
        }
        return joinSlots(displaySlots);
    }

    /**
     * Joins with ", " and no trailing separator; an empty list yields an empty string.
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
     * Scale is the column-to-texture width ratio held between 0.55 and 1: 120 over 176 gives about
     * 0.68, while 80 over 176 is raised to 0.55.
     */
    private float vanillaScale(int columnW, int textureW) {
        return Math.min(1.0F, Math.max(0.55F, (float) columnW / textureW));
    }

    /**
     * Slots are numbered row-major: with 9 columns, row 1 column 2 is slot 11 at startX + 36,
     * startY + 18.
     */
    private List<SlotPlacement> gridPlacements(int columns, int rows, int startX, int startY) {
        List<SlotPlacement> placements = new java.util.ArrayList<>(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                placements.add(new SlotPlacement(row * columns + column,
                        startX + column * SLOT_BUTTON_SIZE,
                        startY + row * SLOT_BUTTON_SIZE));
            }
        }
        return placements;
    }

    private int rowControlStackHeight() {
        return 27;
    }

    /**
     * Sums each row at stepsColumnWidth() - 8, so a selected row's wrapped summary is counted at
     * that width.
     */
    private int totalStepListHeight(EditorDraft draft) {
        int total = 0;
        for (int i = 0; i < draft.steps.size(); i++) {
            total += stepRowHeight(draft, i, stepsColumnWidth() - 8);
        }
        return total;
    }

    private int stepRowHeight(EditorDraft draft, int index, int columnW) {
        // Unselected rows have a fixed height of 27 + 12 = 39 pixels regardless of content.
        if (draft.selectedStepIndex != index) {
            return rowControlStackHeight() + 12;
        }
        EditorStep step = draft.steps.get(index);
        // A selected row grows to fit its summary below a 32-pixel top: an 11-pixel summary gives
        // 43, while anything under 7 pixels keeps the 39 minimum.
        return Math.max(
                rowControlStackHeight() + 12,
                32 + selectedStepSummaryHeight(step, stepSummaryWidth(columnW))
        );
    }

    private int selectedStepSummaryHeight(EditorStep step, int summaryW) {
        int height = 0;
        CyanKeyActionType actionType = catalog.actionTypes().get(step.actionIndex);
        // An action with no parameters still reserves one text line.
        if (actionType.parameters().isEmpty()) {
            return PARAMETER_VALUE_FALLBACK_HEIGHT;
        }
        for (CyanKeyActionParameter parameter : actionType.parameters()) {
            // Hidden parameters add nothing, so the height depends on the step's current settings,
            // not only on its action type.
            if (!step.isParameterVisible(parameter.kind(), catalog)) {
                continue;
            }
            height += switch (parameter.kind()) {
                // Mode-style parameters add no summary line of their own.
                case SLOT_REFERENCE_MODE -> 0;
                case SWAP_ITEMS -> 0;
                case SLOT_SELECTION_MODE -> 0;
                case TRANSFER_DIRECTION_MODE -> 0;
                case ITEM_FILTER -> {
                    int itemHeight = 0;
                    // An empty filter is counted as one "Any" row; each item row is at least 18
                    // pixels tall and wraps its text in 22 pixels less than the summary width.
                    List<String> selectedItemIds = step.itemIds.isEmpty() ? List.of("") : step.itemIds;
                    for (String itemId : selectedItemIds) {
                        itemHeight += Math.max(18, wrappedTextHeight(
                                tr("screen.cyankeys.keybinds.summary.item", itemId.isBlank() ? "Any" : itemId),
                                summaryW - 22));
                    }
                    yield itemHeight;
                }
                case CONTAINER_TYPE -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.container", transferSummary(step)),
                        summaryW);
                case SOURCE_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.source", slotScopeSummaryName(sourceScope(step), step, SlotTarget.SOURCE),
                                slotSelectionSummary(step, SlotTarget.SOURCE)),
                        summaryW);
                case TARGET_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.target", slotScopeSummaryName(targetScope(step), step, SlotTarget.TARGET),
                                slotSelectionSummary(step, SlotTarget.TARGET)),
                        summaryW);
                case HOTBAR_SLOT -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.summary.hotbar", slotSelectionSummary(step, SlotTarget.HOTBAR)),
                        summaryW);
                case PLAYER_OPTIONS -> wrappedTextHeight(class_2561.method_43470(playerOptionsSummary(step)), summaryW);
                case PLAYER_ANIMATION_MODE -> wrappedTextHeight(class_2561.method_43470(animationModeSummary(step)), summaryW);
                case DELAY_TICKS -> wrappedTextHeight(
                        tr("screen.cyankeys.keybinds.delay_ticks", step.delayTicks),
                        summaryW);
                case COMMAND_TEXT -> wrappedTextHeight(class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
                case CHAT_TEXT -> wrappedTextHeight(class_2561.method_43470(step.textValue.isBlank() ? "..." : step.textValue), summaryW);
            };
        }
        // Never shorter than one line, even when every visible parameter contributes 0.
        return Math.max(PARAMETER_VALUE_FALLBACK_HEIGHT, height);
    }

    /**
     * Subtracts the 18-pixel number box, 27 pixels of controls and 18 more pixels, with a 40-pixel
     * floor: a 170-pixel column leaves 107.
     */
    private int stepSummaryWidth(int columnW) {
        int controlsW = 27;
        int numberSize = 18;
        return Math.max(40, columnW - numberSize - controlsW - 18);
    }

    private int contentTopY() {
        return PANEL_HEADER_HEIGHT;
    }

    private int contentBottomY() {
        return field_22790 - PANEL_FOOTER_HEIGHT - PANEL_GAP;
    }

    /**
     * Widest of the tab label plus 36 and each binding title plus 73, clamped to at least 170 and
     * at most min(340, max(180, field_22789 / 3)); at field_22789 600 the cap is 200.
     */
    private int leftPanelWidth() {
        int controlsW = 45;
        int desired = field_22793.method_27525(tr("screen.cyankeys.tab.keybinds")) + 36;
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            desired = Math.max(desired, field_22793.method_1727(binding.title()) + controlsW + 28);
        }
        return clamp(desired, 170, Math.min(340, Math.max(180, field_22789 / 3)));
    }

    /**
     * A 10-pixel outer margin, the left panel, then the gap between panels.
     */
    private int contentX() {
        return 10 + leftPanelWidth() + CONTENT_PANEL_GAP;
    }

    private int contentWidth() {
        return field_22789 - contentX() - 10;
    }

    /**
     * Wide enough for the trigger heading and every trigger label, capped at a third of the
     * available width; since clamp applies the minimum last, the result is never below 96 even
     * when available / 3 is only 40.
     */
    private int triggerColumnWidth() {
        int desired = field_22793.method_27525(tr("screen.cyankeys.keybinds.trigger")) + 18;
        for (CyanKeybindTriggerType type : catalog.triggerTypes()) {
            desired = Math.max(desired, field_22793.method_27525(tr(type.translationKey())) + 16);
        }
        int available = Math.max(120, contentWidth() - PARAMETER_PANEL_PADDING * 2 - 20);
        return clamp(desired, 96, Math.min(170, available / 3));
    }

    /**
     * Half of what remains after the trigger column, at least 170 and capped by min(310, remaining
     * - 150): remaining 400 gives 200, remaining 700 gives 310.
     */
    private int stepsColumnWidth() {
        int remaining = contentWidth() - PARAMETER_PANEL_PADDING * 2 - 20 - triggerColumnWidth();
        return clamp(remaining / 2, 170, Math.max(170, Math.min(310, remaining - 150)));
    }

    private int triggerColumnX() {
        return contentX() + PARAMETER_PANEL_PADDING;
    }

    private int stepsColumnX() {
        return triggerColumnX() + triggerColumnWidth() + PANEL_BUTTON_GAP;
    }

    private int parameterColumnX() {
        return stepsColumnX() + stepsColumnWidth() + PANEL_BUTTON_GAP;
    }

    /**
     * Kept at least 120 pixels wide even when that runs past the content area's right padding.
     */
    private int parameterColumnWidth() {
        return Math.max(120, contentX() + contentWidth() - PARAMETER_PANEL_PADDING - parameterColumnX());
    }

    /**
     * Sections start 62 pixels below the content top, and parameter lists 18 pixels lower still.
     */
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

    private class_2561 enabledText() {
        return tr(mod.settings().enabled() ? "screen.cyankeys.settings.enabled" : "screen.cyankeys.settings.disabled");
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits in maxWidth; if
     * nothing fits, "..." alone is returned.
     */
    private String truncate(String value, int maxWidth) {
        if (field_22793.method_1727(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int end = value.length();
        while (end > 0 && field_22793.method_1727(value.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return value.substring(0, Math.max(0, end)) + ellipsis;
    }

    /**
     * Returns the y just below the last drawn line; empty text still advances one 11-pixel line so
     * the result matches wrappedTextHeight.
     */
    private int drawWrappedText(QuiltGuiGraphicsContext context, class_2561 text, int x, int y, int maxWidth, int color) {
        int cursorY = y;
        for (class_5481 line : field_22793.method_1728(text, Math.max(1, maxWidth))) {
            context.drawTextWithShadow(field_22793, line, x, cursorY, color);
            cursorY += 11;
        }
        return cursorY == y ? y + 11 : cursorY;
    }

    /**
     * Counts at least one line and wraps at a width of at least 1, mirroring drawWrappedText so
     * measured and drawn heights agree.
     */
    private int wrappedTextHeight(class_2561 text, int maxWidth) {
        return Math.max(1, field_22793.method_1728(text, Math.max(1, maxWidth)).size()) * 11;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Strict overlap test: rectangles that only share an edge do not intersect.
     */
    private boolean intersects(Rect rect, Rect clip) {
        return rect.x < clip.x + clip.w
                && rect.x + rect.w > clip.x
                && rect.y < clip.y + clip.h
                && rect.y + rect.h > clip.y;
    }

    /**
     * Checks only the vertical extent, true when the rectangle lies fully inside the clip's top
     * and bottom.
     */
    private boolean containsVertically(Rect rect, Rect clip) {
        return rect.y >= clip.y && rect.y + rect.h <= clip.y + clip.h;
    }
}
