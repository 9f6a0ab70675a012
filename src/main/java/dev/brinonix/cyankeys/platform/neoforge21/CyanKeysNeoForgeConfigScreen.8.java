/*
 * Holds the keybind editor's per-action state and turns it into a macro action. The screen builds
 * one catalog of action and container types, and every EditorStep method takes that catalog and
 * looks up entries by the indices the step stores. Selections change through setters and toggles
 * that keep each slot list, its primary slot and its selection mode in step. When the step is
 * finished, toMacroAction reads the chosen action's id and builds the matching action from the
 * current fields.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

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
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * The catalog is built once for each screen from the defaults plus the NeoForge container
     * types. The actionIndex and container indices stored in each EditorStep are only meaningful
     * against this one instance.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());

    /**
     * Picks which slot list, mode and primary slot a call works on. For the container-index
     * accessors, any value other than SOURCE (including HOTBAR) means the target container.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    // Editor state for one chosen action: its containers, slot selections, item filters,
    // player options and parameter visibility, and its conversion into a macro action.
    private static final class EditorStep {
        /**
         * Index into catalog.actionTypes(). Only isParameterVisible checks its bounds; the other
         * lookups call get directly and throw for an out-of-range index.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Source starts at container 0 and target at container 1, so a fresh step points at two
         * different catalog entries. If the catalog has fewer entries, clampIndex moves the index
         * to the last one.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * The targetSlot and hotbarSlot defaults match the first entries of the lists below.
         * sourceSlots starts empty, so slotMode(SOURCE) reports NONE for a fresh step even though
         * sourceSlotMode is ANY.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        private final java.util.List<Integer> sourceSlots = new java.util.ArrayList<>();
        private final java.util.List<Integer> targetSlots = new java.util.ArrayList<>(java.util.List.of(8));
        private final java.util.List<Integer> hotbarSlots = new java.util.ArrayList<>(java.util.List.of(0));
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode sourceSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode targetSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode hotbarSlotMode = dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        private boolean skinCape = true;
        private boolean skinJacket = true;
        private boolean skinLeftSleeve = true;
        private boolean skinRightSleeve = true;
        private boolean skinLeftPants = true;
        private boolean skinRightPants = true;
        private boolean skinHat = true;
        private dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand mainHand = dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand.RIGHT;
        private dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode animationMode = dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode.TOGGLE;
        private int customColumns = 9;
        private int customRows = 3;
        private int delayTicks = 1;
        /**
         * isParameterVisible reads 0 as item-filter mode and 1 as source-slot mode. The value is
         * passed unchanged to the transfer and drop actions.
         */
        private int slotReferenceMode = 1;
        private final java.util.List<String> itemIds = new java.util.ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id. A missing key counts as expanded.
         */
        private final java.util.Map<String, Boolean> expandedParameters = new java.util.HashMap<>();

        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            // True when any parameter of the selected action has this kind.
            return catalog.actionTypes().get(actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // The first toggle of an id that has never been stored saves false, because the
            // default read is true.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the whole filter, skipping null, blank and repeated ids while keeping
         * first-seen order. For example, ["a", " ", "a", "b"] becomes ["a", "b"], and a null list
         * leaves the filter empty.
         */
        void setItemIds(java.util.List<String> ids) {
            itemIds.clear();
            if (ids == null) {
                return;
            }
            for (String id : ids) {
                if (id != null && !id.isBlank() && !itemIds.contains(id)) {
                    itemIds.add(id);
                }
            }
        }

        /**
         * An id already in the filter is removed whatever addToSelection says. A new id either
         * replaces the filter (single select) or is appended to it. For example, [a, b] with
         * toggleItemId(c, false) gives [c]; with toggleItemId(a, true) it gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection) {
            if (itemIds.remove(itemId)) {
                return;
            }
            if (!addToSelection) {
                itemIds.clear();
            }
            itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target) {
            return target == SlotTarget.SOURCE ? sourceContainerIndex : targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                sourceContainerIndex = index;
            } else {
                targetContainerIndex = index;
            }
        }

        /**
         * Each setter normalises the list through setSlots, turns a null mode into ANY, and sets
         * the primary slot to the first entry. With no entries the primary is -1 for source and
         * target but 0 for the hotbar, so the hotbar primary is never negative.
         */
        void setSourceSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(sourceSlots, slots); sourceSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; sourceSlot = primarySlot(sourceSlots, -1); }
        void setTargetSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(targetSlots, slots); targetSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; targetSlot = primarySlot(targetSlots, -1); }
        void setHotbarSlots(java.util.List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) { setSlots(hotbarSlots, slots); hotbarSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode; hotbarSlot = primarySlot(hotbarSlots, 0); }

        /**
         * After a toggle the mode comes only from whether the list is empty, so any mode set
         * earlier is replaced by ANY or NONE. For example, targetSlots [8] toggled at 8 becomes
         * empty, with mode NONE and targetSlot -1.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> { toggleSlot(sourceSlots, slot, addToSelection); sourceSlotMode = sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; sourceSlot = primarySlot(sourceSlots, -1); }
                case TARGET -> { toggleSlot(targetSlots, slot, addToSelection); targetSlotMode = targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; targetSlot = primarySlot(targetSlots, -1); }
                case HOTBAR -> { toggleSlot(hotbarSlots, slot, addToSelection); hotbarSlotMode = hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY; hotbarSlot = primarySlot(hotbarSlots, 0); }
            }
        }

        java.util.List<Integer> slots(SlotTarget target) { return switch (target) { case SOURCE -> sourceSlots; case TARGET -> targetSlots; case HOTBAR -> hotbarSlots; }; }

        /**
         * An empty list always reports NONE, whatever mode is stored, so callers never see a
         * selecting mode with nothing selected.
         */
        dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Setting NONE clears the list. Any other mode on an empty list adds the remembered
         * primary slot, or 0 if that is negative. For example, sourceSlot -1 set to ANY gives
         * sourceSlots [0] and sourceSlot 0.
         */
        void slotMode(SlotTarget target, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) { sourceSlots.clear(); sourceSlot = -1; }
                    else if (sourceSlots.isEmpty()) { sourceSlot = sourceSlot >= 0 ? sourceSlot : 0; sourceSlots.add(sourceSlot); }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) { targetSlots.clear(); targetSlot = -1; }
                    else if (targetSlots.isEmpty()) { targetSlot = targetSlot >= 0 ? targetSlot : 0; targetSlots.add(targetSlot); }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE) hotbarSlots.clear();
                    else if (hotbarSlots.isEmpty()) hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    // Recomputed after both branches with fallback 0, so clearing the hotbar
                    // leaves hotbarSlot at 0 rather than -1.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        void swapSourceAndTargetSlots() {
            // The copy is needed because setSourceSlots clears sourceSlots before refilling it
            // from targetSlots. Without it, the original source selection would be gone before
            // setTargetSlots runs.
            java.util.List<Integer> oldSourceSlots = new java.util.ArrayList<>(sourceSlots);
            dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Chooses the action by comparing the catalog id with fixed strings in order. An id that
         * matches none of them gives an empty Optional. The catalog lookup throws if actionIndex
         * is out of range.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // When the target is the player inventory, the other container's id is the
                // source's. For example, a move from a container into the player inventory reports
                // the source container's id.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // The source reference falls back to slot 0 when nothing is selected. The target
                // reference falls back to -1, so an empty target selection keeps its missing-slot
                // value.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                // The stored sourceSlotMode and targetSlotMode fields are passed as they are, not
                // the empty-list adjustment made by slotMode().
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId)) {
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0));
                return Optional.of(new CyanDropAction(slotReferenceMode, itemIds, from, sourceSlots, sourceSlotMode));
            }
            if ("run_command".equals(actionId)) {
                return Optional.of(new CyanRunCommandAction(textValue));
            }
            if ("send_chat".equals(actionId)) {
                return Optional.of(new CyanSendChatAction(textValue));
            }
            if ("delay_ticks".equals(actionId)) {
                return Optional.of(new CyanDelayAction(delayTicks));
            }
            if ("player_options".equals(actionId)) {
                return Optional.of(new CyanPlayerOptionsAction(playerOptions()));
            }
            if ("swing_main_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId)) {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId)) {
                // hotbarSlot is kept as the first hotbar selection, or 0 when there is none.
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // Tried only after all the fixed ids above. An id that is not an animation id gives
            // null and falls through to the checks below.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both ends use player scope here, and an empty target selection falls back to
                // slot 0, unlike the -1 used for transfer.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument loads CyanPlayerOptions.defaults(), so the skin flags and main hand are
         * always set from a non-null source.
         */
        private void applyPlayerOptions(CyanPlayerOptions options) {
            CyanPlayerOptions normalized = options == null ? CyanPlayerOptions.defaults() : options;
            skinCape = normalized.cape();
            skinJacket = normalized.jacket();
            skinLeftSleeve = normalized.leftSleeve();
            skinRightSleeve = normalized.rightSleeve();
            skinLeftPants = normalized.leftPants();
            skinRightPants = normalized.rightPants();
            skinHat = normalized.hat();
            mainHand = normalized.mainHand();
        }

        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(skinCape, skinJacket, skinLeftSleeve, skinRightSleeve, skinLeftPants, skinRightPants, skinHat, mainHand);
        }

        /**
         * Inverse of animationForActionId, so the two switches must list the same id strings.
         * Because the switch covers every enum constant with no default, adding an animation
         * constant breaks compilation here until a case is added.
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

        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            // The clamped index keeps a stale or out-of-range container index from throwing when
            // the catalog is not empty. An empty catalog still throws in get.
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            // Only the exact id "player_inventory" maps to PLAYER scope; every other container
            // type is CONTAINER.
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        /**
         * Filtering applies only to transfer and drop; an unknown index or any other action shows
         * every parameter. For example, drop with slotReferenceMode 0 shows ITEM_FILTER and hides
         * SOURCE_SLOT, TARGET_SLOT, SWAP_ITEMS and CONTAINER_TYPE.
         */
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size()) {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case CONTAINER_TYPE, TRANSFER_DIRECTION_MODE -> isTransfer;
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT, SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                default -> true;
            };
        }

        /**
         * Copies into the target list in order, skipping null, negative and repeated slots. For
         * example, [3, -1, 3, 5] becomes [3, 5]. Clearing first means a null input leaves the list
         * empty.
         */
        private static void setSlots(java.util.List<Integer> target, java.util.List<Integer> slots) {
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

        private static void toggleSlot(java.util.List<Integer> slots, int slot, boolean addToSelection) {
            // Integer.valueOf makes this remove(Object), which removes the slot value. Passing the
            // int directly would call remove(int) and remove by position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The primary slot is the earliest entry still present, so removing it promotes the next
         * slot in insertion order.
         */
        private static int primarySlot(java.util.List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size) {
            // Keeps the index within 0 to size - 1, treating an empty size as 0. For example,
            // index 5 with size 3 gives 2, index -1 gives 0, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }
}
