/*
 * Holds the editing state for macro keybind steps and turns each step into a `CyanMacroAction`.
 * The catalog is built once per screen, and every `EditorStep` method takes it because the step
 * stores indices into the catalog's action-type and container-type lists rather than the entries
 * themselves. A step keeps three slot lists, each with a selection mode and a cached primary slot,
 * and the setters and toggles recompute all three together. `toMacroAction` reads the action id at
 * `actionIndex` and picks which fields go into the resulting action.
 */
package dev.brinonix.cyankeys.platform.fabric262;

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

final class CyanKeysConfigScreen extends Screen {
    /**
     * Built once at construction; a step's `actionIndex` and container indices are only meaningful
     * against this catalog's lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());

    /**
     * Chooses which of the three slot lists a call works on; `containerIndex` treats every value
     * other than SOURCE, `HOTBAR` included, as the target container.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Mutable state for one macro step; fields keep the values last edited even when the current
     * action type ignores them, so switching action types does not lose input.
     */
    private static final class EditorStep {
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * A new step starts with source and target on different container-type indices, 0 and 1;
         * lookups pass through `clampIndex`, so a shorter catalog still resolves.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Starts in agreement with `targetSlots` below, just as `hotbarSlot` 0 matches
         * `hotbarSlots`; `sourceSlots` starts empty, so `slotMode(SOURCE)` reports NONE despite
         * the stored ANY.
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
         * `isParameterVisible` shows the item filter when this is 0 and the source slot picker
         * when it is 1.
         */
        private int slotReferenceMode = 1;
        private final List<String> itemIds = new ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; a missing key means expanded, so every parameter starts open.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * All other fields keep their declared defaults.
         */
        static EditorStep forAction(int actionIndex) {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These catalog queries do not range-check `actionIndex`; an index outside the action-type
         * list throws from `List.get`.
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

        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind) {
            return catalog.actionTypes().get(actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter) {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter) {
            // Flips relative to the effective state, so the first toggle of an untouched parameter
            // stores false.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection, dropping null, blank and repeated ids while keeping first-seen
         * order: ["a", "", "a", "b"] becomes ["a", "b"]; a null list leaves it empty.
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
         * A selected id is always removed, whatever `addToSelection` says; an unselected id either
         * replaces the whole selection or is appended to it.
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
         * A null mode becomes ANY, and the primary slot is the first kept slot or -1 when none
         * survive `setSlots` filtering.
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

        /**
         * Unlike source and target, the hotbar primary falls back to 0, so `select_hotbar_slot`
         * always gets a non-negative slot.
         */
        void setHotbarSlots(List<Integer> slots, CyanSlotSelectionMode mode) {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * After toggling, the mode is derived from emptiness alone, which replaces any previously
         * chosen non-NONE mode with ANY. Example: source [3, 5], toggle 3 with add gives [5], mode
         * ANY, `sourceSlot` 5.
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

        List<Integer> slots(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        /**
         * An empty list always reads as NONE, whatever mode is stored.
         */
        CyanSlotSelectionMode slotMode(SlotTarget target) {
            return switch (target) {
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * NONE empties the list; any other mode on an empty list seeds one slot from the previous
         * primary, or 0 if that was -1. Example: `sourceSlot` -1, set ANY gives `sourceSlots` [0]
         * and `sourceSlot` 0.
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
                    // Recomputed after either branch, so a cleared hotbar reports 0 rather than a
                    // stale slot.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * The copy is needed because `setSourceSlots` overwrites `sourceSlots` before
         * `setTargetSlots` reads the old source values; container indices are not swapped.
         */
        void swapSourceAndTargetSlots() {
            List<Integer> oldSourceSlots = new ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the catalog id at `actionIndex`; ids not handled here yield an empty
         * `Optional`.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog) {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId)) {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source's container type
                // becomes the action's container type. Example: source "chest" to target
                // "player_inventory" gives "chest"; otherwise the target id is used.
                String containerTypeId = "player_inventory".equals(toContainerTypeId)
                        ? fromContainerTypeId
                        : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // With no source slots the reference uses slot 0, while an empty target list gives
                // slot -1.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(
                        slotReferenceMode,
                        itemIds,
                        from,
                        to,
                        containerTypeId,
                        fromContainerTypeId,
                        toContainerTypeId,
                        sourceSlots,
                        sourceSlotMode,
                        targetSlots,
                        targetSlotMode,
                        swapItems
                ));
            }
            if ("drop".equals(actionId)) {
                // Drop always refers to the player inventory, ignoring `sourceContainerIndex`.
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
            // Checked only after the fixed ids above; the five player_* ids map to animations,
            // anything else gives null.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null) {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            // Both ends use player scope and fall back to slot 0 when their list is empty.
            if ("transfer_item_slot".equals(actionId)) {
                return Optional.of(new CyanMoveStackAction(
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)),
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))
                ));
            }
            return Optional.empty();
        }

        /**
         * Copies options into the skin and hand fields; null loads `CyanPlayerOptions.defaults()`
         * instead.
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
         * Builds options from the current fields, in the same order that `applyPlayerOptions`
         * reads them.
         */
        private CyanPlayerOptions playerOptions() {
            return new CyanPlayerOptions(
                    skinCape,
                    skinJacket,
                    skinLeftSleeve,
                    skinRightSleeve,
                    skinLeftPants,
                    skinRightPants,
                    skinHat,
                    mainHand
            );
        }

        /**
         * Inverse of `animationForActionId`; the enum switch has no default, so a new animation
         * constant will not compile until it is mapped here.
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
         * Clamps a stale index into range: index 5 with 3 container types resolves to 2, and a
         * negative index resolves to 0. An empty list still makes `get` throw.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target) {
            return "player_inventory".equals(containerTypeId(catalog, target))
                    ? CyanInventoryScope.PLAYER
                    : CyanInventoryScope.CONTAINER;
        }

        /**
         * An out-of-range `actionIndex` shows every parameter, and only transfer and drop hide
         * any. For drop, container type, target slot, slot mode, direction mode and swap stay
         * hidden, and the item filter and source slot depend on `slotReferenceMode`.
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
                case CONTAINER_TYPE, TARGET_SLOT, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE, SWAP_ITEMS -> isTransfer;
                case SLOT_REFERENCE_MODE -> true;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                default -> true;
            };
        }

        /**
         * Skips null, negative and repeated slots: [2, -1, 2, null, 7] becomes [2, 7].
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

        /**
         * `Integer.valueOf` makes this `remove(Object)`; passing the int directly would call
         * `remove(int)` and delete by position.
         */
        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection) {
            if (slots.remove(Integer.valueOf(slot))) {
                return;
            }

            if (!addToSelection) {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first selected slot acts as the primary slot for single-slot actions.
         */
        private static int primarySlot(List<Integer> slots, int fallback) {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        /**
         * The outer `max` keeps a size of 0 from producing -1.
         */
        private static int clampIndex(int index, int size) {
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }
}
