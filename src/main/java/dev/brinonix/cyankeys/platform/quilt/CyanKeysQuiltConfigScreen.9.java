/*
 * Holds the editing state of one key-action step and turns it into a macro action. A catalog built
 * from the default container types lists the action types and container types by position. Each
 * EditorStep stores positions into those lists, plus slot lists, selection modes, skin and hand
 * options, delay, text and an item filter. Slot edits go through setters and toggles that keep
 * each list free of duplicates and keep the matching single primary slot equal to the list's first
 * entry. toMacroAction reads the step's action id from the catalog and builds the matching action
 * object, or returns an empty Optional for an id it does not handle.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.class_437;

/**
 * The catalog is built once per screen instance and passed into every EditorStep method that needs
 * it, because steps hold only indexes into its action and container lists.
 */
final class CyanKeysQuiltConfigScreen extends class_437 {
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());

    /**
     * Chooses which of a step's three slot lists a call reads or edits. containerIndex treats
     * every value other than SOURCE as the target container, so HOTBAR reads and writes
     * targetContainerIndex.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Mutable state for one step. Source slots start empty, target slots start at 8 and hotbar
     * slots at 0, the target container starts at index 1, and every skin part starts shown.
     */
    private static final class EditorStep {
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Starts at the second container type in the catalog. containerTypeId clamps it back to 0
         * when the catalog has only one.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Mirrors the first entry of targetSlots. Every slot setter and toggle rewrites it from
         * the list, with -1 when the list is empty.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        private CyanSlotSelectionMode sourceSlotMode = CyanSlotSelectionMode.ANY;
        private CyanSlotSelectionMode targetSlotMode = CyanSlotSelectionMode.ANY;
        private CyanSlotSelectionMode hotbarSlotMode = CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        private boolean skinCape = true;
        private boolean skinJacket = true;
        private boolean skinLeftSleeve = true;
        private boolean skinRightSleeve = true;
        private boolean skinLeftPants = true;
        private boolean skinRightPants = true;
        private boolean skinHat = true;
        private CyanPlayerMainHand mainHand = CyanPlayerMainHand.RIGHT;
        private CyanPlayerAnimationMode animationMode = CyanPlayerAnimationMode.TOGGLE;
        private int customColumns = 9;
        private int customRows = 3;
        private int delayTicks = 1;
        /**
         * For transfer and drop, isParameterVisible shows the item filter when this is 0 and the
         * source slot picker when it is 1. The value is also passed straight into the transfer and
         * drop actions.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id. A missing key counts as expanded, so the map only needs entries
         * for parameters the user has toggled.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * Only the action index is set; every other field keeps the defaults above.
         */
        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * Indexes catalog.actionTypes() directly, so actionIndex must be in range or List.get
         * throws IndexOutOfBoundsException. The next three queries have the same precondition.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(this.actionIndex).usesDelayTicks();
        }

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(this.actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return this.expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // The first toggle of a parameter stores false, because the read before the put
            // defaults to true.
            this.expandedParameters.put(parameter.id(), !this.isParameterExpanded(parameter));
        }

        /**
         * Rebuilds the filter from scratch: null gives an empty list, and null, blank or repeated
         * ids are skipped, with first-seen order kept. For example ["a", " ", "a", "b"] becomes
         * ["a", "b"].
         */
        void setItemIds(List<String> ids) {
            this.itemIds.clear();
            if (ids == null) {
                return;
            }
            for (String id : ids) {
                if (id != null && !id.isBlank() && !this.itemIds.contains(id)) {
                    this.itemIds.add(id);
                }
            }
        }

        /**
         * A present id is always removed, whatever addToSelection says. An absent id replaces the
         * whole selection in single mode or is appended in multi mode. For example, from [a, b],
         * toggling c with false gives [c], and toggling a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection) {
            if (this.itemIds.remove(itemId)) {
                return;
            }
            if (!addToSelection) {
                this.itemIds.clear();
            }
            this.itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target) {
            return target == SlotTarget.SOURCE ? this.sourceContainerIndex : this.targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                this.sourceContainerIndex = index;
            } else {
                this.targetContainerIndex = index;
            }
        }

        /**
         * A null mode becomes ANY. The mode is stored even when the list ends up empty, though
         * slotMode still reports NONE in that case. An empty list sets the primary source slot to
         * -1.
         */
        void setSourceSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.sourceSlots, slots);
            this.sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            this.sourceSlot = primarySlot(this.sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.targetSlots, slots);
            this.targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            this.targetSlot = primarySlot(this.targetSlots, -1);
        }

        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(this.hotbarSlots, slots);
            this.hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            // Unlike source and target, the hotbar primary slot falls back to 0, never -1, so
            // select_hotbar_slot always gets a non-negative slot.
            this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
        }

        /**
         * After the list changes, the mode is reset to NONE if the list is now empty, or to ANY
         * otherwise. This replaces any other mode chosen earlier. For example, target [8] toggled
         * at 8 becomes [] with mode NONE and targetSlot -1.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> {
                    toggleSlot(this.sourceSlots, slot, addToSelection);
                    this.sourceSlotMode = this.sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.sourceSlot = primarySlot(this.sourceSlots, -1);
                }
                case TARGET -> {
                    toggleSlot(this.targetSlots, slot, addToSelection);
                    this.targetSlotMode = this.targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.targetSlot = primarySlot(this.targetSlots, -1);
                }
                case HOTBAR -> {
                    toggleSlot(this.hotbarSlots, slot, addToSelection);
                    this.hotbarSlotMode = this.hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> this.sourceSlots;
                case TARGET -> this.targetSlots;
                case HOTBAR -> this.hotbarSlots;
            };
        }

        /**
         * An empty list always reads as NONE, whatever mode is stored, so callers never see a
         * selection mode with no slots.
         */
        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> this.sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.sourceSlotMode;
                case TARGET -> this.targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.targetSlotMode;
                case HOTBAR -> this.hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : this.hotbarSlotMode;
            };
        }

        /**
         * NONE empties the list. Any other mode on an empty list seeds it with the remembered
         * primary slot, or 0 if that is negative. A non-empty list is left as it is.
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    this.sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.sourceSlots.clear();
                        this.sourceSlot = -1;
                    } else if (this.sourceSlots.isEmpty()) {
                        // Once the source list is cleared, sourceSlot is -1, so switching back
                        // from NONE reseeds the list with slot 0, not the slot used before.
                        this.sourceSlot = this.sourceSlot >= 0 ? this.sourceSlot : 0;
                        this.sourceSlots.add(this.sourceSlot);
                    }
                }
                case TARGET -> {
                    this.targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.targetSlots.clear();
                        this.targetSlot = -1;
                    } else if (this.targetSlots.isEmpty()) {
                        this.targetSlot = this.targetSlot >= 0 ? this.targetSlot : 0;
                        this.targetSlots.add(this.targetSlot);
                    }
                }
                case HOTBAR -> {
                    this.hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        this.hotbarSlots.clear();
                    } else if (this.hotbarSlots.isEmpty()) {
                        this.hotbarSlots.add(this.hotbarSlot >= 0 ? this.hotbarSlot : 0);
                    }
                    // The hotbar primary slot is recomputed in every branch, so clearing the list
                    // leaves it at 0 rather than -1.
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        void swapSourceAndTargetSlots() {
            // The copy is needed because setSourceSlots clears sourceSlots before setTargetSlots
            // reads the old values. Both lists pass through setSlots again, which drops negatives
            // and duplicates.
            List<Integer> oldSourceSlots = new ArrayList<>(this.sourceSlots);
            CyanSlotSelectionMode oldSourceMode = this.sourceSlotMode;
            setSourceSlots(this.targetSlots, this.targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the catalog action id. The fixed ids are tested first, then the player
         * animation ids, then transfer_item_slot. Any other id gives an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = this.containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = this.containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source container's id is used
                // as the transfer's container type; otherwise the destination's id is used. For
                // example, moving into "player_inventory" from some other type X gives X.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = this.inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = this.inventoryScope(catalog, SlotTarget.TARGET);
                // An empty source list falls back to slot 0, but an empty target list gives -1 in
                // the destination reference.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(this.sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(this.targetSlots, -1));
                return Optional.of(new CyanTransferAction(this.slotReferenceMode, this.itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, this.sourceSlots, this.sourceSlotMode, this.targetSlots, this.targetSlotMode, this.swapItems));
            }
            if ("drop".equals(actionId)) {
                // Drop always uses the player scope and slot 0 as a fallback, and ignores both
                // container indexes.
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0));
                return Optional.of(new CyanDropAction(this.slotReferenceMode, this.itemIds, from, this.sourceSlots, this.sourceSlotMode));
            }
            if ("run_command".equals(actionId)) {
                return Optional.of(new CyanRunCommandAction(this.textValue));
            }
            if ("send_chat".equals(actionId)) {
                return Optional.of(new CyanSendChatAction(this.textValue));
            }
            if ("delay_ticks".equals(actionId)) {
                return Optional.of(new CyanDelayAction(this.delayTicks));
            }
            if ("player_options".equals(actionId)) {
                return Optional.of(new CyanPlayerOptionsAction(this.playerOptions()));
            }
            if ("swing_main_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId)) {
                // Uses the hotbar primary slot, which the setters keep at 0 or higher.
                return Optional.of(new CyanSelectHotbarSlotAction(this.hotbarSlot));
            }
            // Returns null for any id outside the five player animation ids, which lets the next
            // check run.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, this.animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both references use the player scope, and both fall back to slot 0 when their
                // list is empty.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(this.targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument loads CyanPlayerOptions.defaults(). Each field maps one to one onto the
         * fields that playerOptions() reads back, so the two must change together.
         */
        private void applyPlayerOptions(CyanPlayerOptions options) {
            CyanPlayerOptions normalized = options == null ? CyanPlayerOptions.defaults() : options;
            this.skinCape = normalized.cape();
            this.skinJacket = normalized.jacket();
            this.skinLeftSleeve = normalized.leftSleeve();
            this.skinRightSleeve = normalized.rightSleeve();
            this.skinLeftPants = normalized.leftPants();
            this.skinRightPants = normalized.rightPants();
            this.skinHat = normalized.hat();
            this.mainHand = normalized.mainHand();
        }

        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(this.skinCape, this.skinJacket, this.skinLeftSleeve, this.skinRightSleeve, this.skinLeftPants, this.skinRightPants, this.skinHat, this.mainHand);
        }

        /**
         * Inverse of animationForActionId below, and the two switches must list the same id pairs.
         * As a switch expression over an enum with no default, it must cover every
         * CyanPlayerAnimation constant.
         */
        private static String actionIdForAnimation(CyanPlayerAnimation animation) {
            return switch (animation) {
                case SNEAK -> "player_sneak";
                case SPRINT -> "player_sprint";
                case CRAWL -> "player_crawl";
                case SWIM -> "player_swim";
                case FALL_FLY -> "player_fall_fly";
            };
        }

        private static CyanPlayerAnimation animationForActionId(String actionId) {
            return switch (actionId) {
                case "player_sneak" -> CyanPlayerAnimation.SNEAK;
                case "player_sprint" -> CyanPlayerAnimation.SPRINT;
                case "player_crawl" -> CyanPlayerAnimation.CRAWL;
                case "player_swim" -> CyanPlayerAnimation.SWIM;
                case "player_fall_fly" -> CyanPlayerAnimation.FALL_FLY;
                default -> null;
            };
        }

        /**
         * Clamps the stored index into the container list. With 3 types, index 5 gives 2 and index
         * -1 gives 0. The catalog needs at least one container type, or get(0) throws.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            int index = clampIndex(this.containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(this.containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        /**
         * Shows everything when the action index is out of range or the action is neither transfer
         * nor drop. For drop, the slot selection mode, target slot, direction, swap and container
         * type are hidden.
         */
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            if (this.actionIndex < 0 || this.actionIndex >= catalog.actionTypes().size()) return true;
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) return true;
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> this.slotReferenceMode == 0;
                case SOURCE_SLOT -> this.slotReferenceMode == 1;
                case SLOT_SELECTION_MODE, TARGET_SLOT, TRANSFER_DIRECTION_MODE, SWAP_ITEMS -> isTransfer;
                case CONTAINER_TYPE -> isTransfer;
                default -> true;
            };
        }

        /**
         * Clears the target list first, then copies in only non-null, non-negative, unseen slots
         * in order. For example [3, -1, 3, null, 5] gives [3, 5], and null gives an empty list.
         */
        private static void setSlots(List<Integer> target, List<Integer> slots) {
            target.clear();
            if (slots == null) {
                return;
            }
            for (Integer slot : slots) {
                if (slot != null && slot >= 0 && !target.contains(slot)) {
                    target.add(slot);
                }
            }
        }

        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection) {
            // Integer.valueOf makes this call remove(Object), which removes the slot number.
            // remove(int) would instead remove the element at that position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first element is the primary slot, so the order in which slots were added decides
         * which one the single-slot references use.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size) {
            // Keeps the index between 0 and size - 1. For example, (7, 4) gives 3, (-2, 4) gives
            // 0, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }

    }
}
