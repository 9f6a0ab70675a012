/*
 * Holds the editing state behind a macro keybind screen and turns it into the macro action objects
 * from the shared keybind library. The screen builds one editor catalog from the default action
 * types plus the container types that NeoForge26CyanContainerTypes supplies. Each EditorStep
 * stores integer indexes into that catalog's action and container lists, and every query re-reads
 * the catalog at that index. Slot choices are kept as ordered, duplicate-free lists. The first
 * entry of each list is cached as the step's primary slot and is used when an action needs a
 * single slot reference. toMacroAction reads all of this state to build the finished action.
 */
package dev.brinonix.cyankeys.platform.neoforge262;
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
import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Every EditorStep method that takes a catalog expects this same instance, because actionIndex
     * and the container indexes are positions in its lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());

    /**
     * Picks which of a step's three slot selections a call reads or changes; for container
     * indexes, anything other than SOURCE means the target.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    // Editor state for one macro step: the selected action, its slot and container choices and player options.
    private static final class EditorStep {
        /**
         * Position in catalog.actionTypes(); the action id read at this position decides which
         * macro action toMacroAction builds.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Source and target start on different container entries, index 0 and index 1, so a new
         * transfer does not point both ends at the same container type.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Kept equal to the first entry of targetSlots, so the default of 8 matches the list's
         * initial contents of [8].
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * sourceSlots starts empty while sourceSlotMode starts as ANY, so slotMode(SOURCE) reports
         * NONE until a slot is chosen.
         */
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        /**
         * A stored mode is only reported while its list is non-empty; slotMode(target) returns
         * NONE for an empty list whatever this field holds.
         */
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
         * Value 0 shows the item filter and value 1 shows the source slot picker for transfer and
         * drop (see isParameterVisible); any other value hides both.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; an id with no entry counts as expanded.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These three queries, and hasParameterKind, read the action type at actionIndex without a
         * range check, unlike isParameterVisible.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog) {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        /**
         * Reports true if any declared parameter of the current action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(actionIndex).parameters().stream().anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        /**
         * The first toggle on an unseen parameter stores false, because a missing entry reads as
         * expanded.
         */
        void toggleParameter(CyanKeyActionParameter parameter) {
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection and keeps the order of first appearance, dropping nulls, blank
         * ids and repeats. For example, [a, "", a, b] becomes [a, b]; a null list leaves the
         * selection empty.
         */
        void setItemIds(List<String> ids) {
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
         * Clicking a selected id always deselects it, whatever the flag. Otherwise a plain click
         * replaces the selection and an additive click appends. For example, [a, b] toggled with c
         * and false gives [c]; toggled with a, it gives [b].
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

        /**
         * Setter overload of containerIndex; it stores the value as given, and containerTypeId
         * clamps it later when the id is read.
         */
        void containerIndex(SlotTarget target, int index) {
            if (target == SlotTarget.SOURCE) {
                sourceContainerIndex = index;
            } else {
                targetContainerIndex = index;
            }
        }

        /**
         * A null mode falls back to ANY. When the filtered list is empty, the primary source slot
         * becomes -1; the hotbar setter uses 0 instead, so hotbarSlot is never negative.
         */
        void setSourceSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(sourceSlots, slots);
            sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            sourceSlot = primarySlot(sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(targetSlots, slots);
            targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            targetSlot = primarySlot(targetSlots, -1);
        }

        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * Toggling replaces any explicit mode. An empty result becomes NONE and a non-empty one
         * becomes ANY, so a mode set earlier through slotMode is lost on the next click.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection) {
            switch (target) {
                case SOURCE -> {
                    toggleSlot(sourceSlots, slot, addToSelection);
                    sourceSlotMode = sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    sourceSlot = primarySlot(sourceSlots, -1);
                }
                case TARGET -> {
                    toggleSlot(targetSlots, slot, addToSelection);
                    targetSlotMode = targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    targetSlot = primarySlot(targetSlots, -1);
                }
                case HOTBAR -> {
                    toggleSlot(hotbarSlots, slot, addToSelection);
                    hotbarSlotMode = hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : CyanSlotSelectionMode.ANY;
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * Returns the live list, so a caller's changes skip the mode and primary-slot updates that
         * the setters make.
         */
        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Switching to NONE empties the list. Switching away from NONE with an empty list seeds it
         * with the last primary slot, or 0 when that was -1, so a non-NONE mode always has at
         * least one slot.
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode) {
            switch (target) {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        sourceSlots.clear();
                        sourceSlot = -1;
                    } else if (sourceSlots.isEmpty()) {
                        sourceSlot = sourceSlot >= 0 ? sourceSlot : 0;
                        sourceSlots.add(sourceSlot);
                    }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        targetSlots.clear();
                        targetSlot = -1;
                    } else if (targetSlots.isEmpty()) {
                        targetSlot = targetSlot >= 0 ? targetSlot : 0;
                        targetSlots.add(targetSlot);
                    }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE) {
                        hotbarSlots.clear();
                    } else if (hotbarSlots.isEmpty()) {
                        hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    }
                    // Recomputed after both branches, which resets hotbarSlot to 0 once the list
                    // has been cleared.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * The copy is required because setSourceSlots clears sourceSlots before refilling it.
         * Without it, setTargetSlots would receive the target's own values rather than the old
         * source slots.
         */
        void swapSourceAndTargetSlots() {
            List<Integer> oldSourceSlots = new ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Chooses the action by comparing the catalog id at actionIndex against fixed ids, checked
         * in order. Ids that match no branch and no animation yield an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // Moving into the player inventory records the source's container type as the
                // action's container. For example, a source type X and target player_inventory
                // give X, while any other target gives the target's own type.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // A missing source slot falls back to slot 0. A missing target slot stays -1,
                // which lets the slot lists and modes passed alongside describe the target.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId)) {
                // Drop always refers to the player inventory, whatever the source container index
                // holds.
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
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // The five player_* ids map to animations; any other id returns null and falls through
            // to the remaining checks.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId)) {
                // Both ends are player inventory slots, and an empty selection on either side
                // becomes slot 0.
                return Optional.of(new CyanMoveStackAction(new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)), new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))));
            }
            return Optional.empty();
        }

        /**
         * A null argument restores CyanPlayerOptions.defaults() rather than leaving the current
         * skin and hand fields unchanged.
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

        /**
         * Packs the seven skin-part flags and the main hand in the constructor order that
         * applyPlayerOptions reads back.
         */
        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(skinCape, skinJacket, skinLeftSleeve, skinRightSleeve, skinLeftPants, skinRightPants, skinHat, mainHand);
        }

        /**
         * Inverse of animationForActionId; the two switches must list the same id for each
         * animation.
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
            // Out-of-range indexes are pinned to the list bounds. For example, index 5 with three
            // container types reads entry 2, and index -1 reads entry 0.
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        /**
         * Only the player_inventory type id maps to PLAYER; every other container type id counts
         * as CONTAINER.
         */
        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        // Only transfer and drop actions hide some of their parameters, depending on the slot reference mode.
        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog) {
            // An index outside the catalog shows every parameter rather than failing.
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size()) {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            // Every other action shows all its parameters, so the switch below only governs
            // transfer and drop.
            if (!"transfer".equals(actionId) && !"drop".equals(actionId)) {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind) {
                case SLOT_REFERENCE_MODE -> true;
                case SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                case TRANSFER_DIRECTION_MODE -> isTransfer;
                // The item filter and the source slot picker are mutually exclusive. With the
                // default mode 1, a drop step shows the source slot and hides the item filter.
                case ITEM_FILTER -> slotReferenceMode == 0;
                case CONTAINER_TYPE -> isTransfer;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT -> isTransfer;
                default -> true;
            };
        }

        /**
         * Copies only non-null, non-negative slots, each at most once in first-seen order. For
         * example, [3, -1, 3, 5] becomes [3, 5].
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
            // Boxing forces List.remove(Object), so the slot number is matched as a value;
            // remove(int) would treat it as a list position.
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }
            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first slot chosen counts as primary, so it is the one used where a macro action
         * takes a single slot.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        /**
         * Keeps the result within 0 and size - 1; when size is 0, the upper bound is also 0.
         */
        private static int clampIndex(int index, int size) {
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }

    }

}
