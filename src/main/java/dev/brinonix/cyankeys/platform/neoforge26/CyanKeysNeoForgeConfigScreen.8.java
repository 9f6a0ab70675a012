/*
 * Backs a configuration screen for keybind macros. The screen owns one keybind editor catalog,
 * built from the default catalog plus this platform's container types. Each macro step being
 * edited is held as a mutable EditorStep. A step stores indexes into the catalog's action and
 * container lists, ordered slot and item selections, and player option flags; the first entry of
 * each slot list is its primary slot, mirrored into a scalar field. When a step is saved,
 * toMacroAction reads the action id at its index and builds the matching macro action from these
 * fields, or returns empty for ids it does not map.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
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
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;

final class CyanKeysNeoForgeConfigScreen extends Screen
{
    /**
     * Built once per screen instance; every EditorStep method that takes a catalog indexes into
     * this catalog's action and container type lists, so step indexes only make sense against it.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());

    /**
     * Names which of a step's three slot selections an operation touches; containerIndex treats
     * every value other than SOURCE as the target container.
     */
    private enum SlotTarget
    {
        SOURCE,
        TARGET,
        HOTBAR
    }

    // Editor state of one macro step: slot, container, item and player option choices.
    private static final class EditorStep
    {
        /**
         * Index into catalog.actionTypes(); most readers call get without a bounds check, so it
         * must stay inside that list, while isParameterVisible tolerates out-of-range values.
         */
        private int actionIndex;
        private int sourceContainerIndex;
        /**
         * Starts at 1 while the source starts at 0; containerTypeId clamps it into the catalog's
         * container list, so a catalog with one type maps both to index 0.
         */
        private int targetContainerIndex = 1;
        private int sourceSlot;
        /**
         * Scalar copies of the first entry of the matching lists below; targetSlot 8 and
         * hotbarSlot 0 match the lists' initial contents.
         */
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * Ordered, duplicate-free slot lists; order matters because primarySlot takes the first
         * entry. Source starts empty, target with slot 8 and hotbar with slot 0.
         */
        private final java.util.List<Integer> sourceSlots = new java.util.ArrayList<>();
        private final java.util.List<Integer> targetSlots = new java.util.ArrayList<>(java.util.List.of(8));
        private final java.util.List<Integer> hotbarSlots = new java.util.ArrayList<>(java.util.List.of(0));
        /**
         * Stored modes; slotMode reports NONE instead of these whenever the matching list is
         * empty.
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
         * Read by isParameterVisible: 0 shows the item filter and 1 shows the source slot picker;
         * it is passed unchanged into transfer and drop actions.
         */
        private int slotReferenceMode = 1;
        private final java.util.List<String> itemIds = new java.util.ArrayList<>();
        private String textValue = "";
        /**
         * Keyed by parameter id; an absent key counts as expanded.
         */
        private final java.util.Map<String, Boolean> expandedParameters = new java.util.HashMap<>();

        /**
         * All other fields keep their declared defaults, so a new step of any action starts with
         * target slot 8, hotbar slot 0 and every skin part on.
         */
        static EditorStep forAction(int actionIndex)
        {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * These predicates read flags from the catalog's action type at actionIndex and throw if
         * the index is out of range.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(actionIndex).usesDelayTicks();
        }

        /**
         * True if any declared parameter of the step's action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind)
        {
            return catalog.actionTypes().get(actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter)
        {
            return expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter)
        {
            // Reads the current state first, so the first toggle of an unseen parameter stores
            // false and collapses it.
            expandedParameters.put(parameter.id(), !isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection, dropping null, blank and repeated ids while keeping first-seen
         * order; null input leaves the list empty.
         */
        void setItemIds(java.util.List<String> ids)
        {
            itemIds.clear();
            if (ids == null)
            {
                return;
            }
            for (String id : ids)
            {
                if (id != null && !id.isBlank() && !itemIds.contains(id))
                {
                    itemIds.add(id);
                }
            }
        }

        /**
         * An already selected id is removed whatever addToSelection says; otherwise a plain pick
         * replaces the selection and an additive pick appends. Example: from [a, b], a plain
         * toggle of c gives [c], while toggling a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection)
        {
            if (itemIds.remove(itemId))
            {
                return;
            }
            if (!addToSelection)
            {
                itemIds.clear();
            }
            itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target)
        {
            return target == SlotTarget.SOURCE ? sourceContainerIndex : targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index)
        {
            if (target == SlotTarget.SOURCE)
            {
                sourceContainerIndex = index;
            }
            else
            {
                targetContainerIndex = index;
            }
        }

        /**
         * Replaces the source selection with the filtered list; a null mode becomes ANY, and the
         * primary slot becomes the first kept slot, or -1 when none survive.
         */
        void setSourceSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(sourceSlots, slots);
            sourceSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            sourceSlot = primarySlot(sourceSlots, -1);
        }

        void setTargetSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(targetSlots, slots);
            targetSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            targetSlot = primarySlot(targetSlots, -1);
        }

        void setHotbarSlots(java.util.List<Integer> slots, CyanSlotSelectionMode mode)
        {
            setSlots(hotbarSlots, slots);
            hotbarSlotMode = mode == null ? CyanSlotSelectionMode.ANY : mode;
            // Hotbar falls back to 0 instead of -1, so hotbarSlot stays non-negative when the list
            // is empty.
            hotbarSlot = primarySlot(hotbarSlots, 0);
        }

        /**
         * Unlike slotMode(target, mode), a toggle resets the mode to ANY whenever any slot
         * remains, discarding a previously chosen mode, and to NONE when the last slot is removed.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection)
        {
            switch (target)
            {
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
         * Returns the live lists, so callers that mutate them bypass the primary-slot and mode
         * bookkeeping done by the setters.
         */
        java.util.List<Integer> slots(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> sourceSlots;
                case TARGET -> targetSlots;
                case HOTBAR -> hotbarSlots;
            };
        }

        CyanSlotSelectionMode slotMode(SlotTarget target)
        {
            return switch (target)
            {
                // Empty lists read as NONE regardless of the stored mode, so a caller never sees
                // another mode with nothing selected.
                case SOURCE -> sourceSlots.isEmpty() ? CyanSlotSelectionMode.NONE : sourceSlotMode;
                case TARGET -> targetSlots.isEmpty() ? CyanSlotSelectionMode.NONE : targetSlotMode;
                case HOTBAR -> hotbarSlots.isEmpty() ? CyanSlotSelectionMode.NONE : hotbarSlotMode;
            };
        }

        /**
         * Switching to NONE empties the list. Switching to any other mode on an empty list seeds
         * it with the remembered primary slot, or 0 if that is -1. Example: a target cleared
         * earlier has targetSlot -1, so choosing ANY gives targetSlots [0].
         */
        void slotMode(SlotTarget target, CyanSlotSelectionMode mode)
        {
            switch (target)
            {
                case SOURCE -> {
                    sourceSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        sourceSlots.clear();
                        sourceSlot = -1;
                    }
                    else if (sourceSlots.isEmpty())
                    {
                        sourceSlot = sourceSlot >= 0 ? sourceSlot : 0;
                        sourceSlots.add(sourceSlot);
                    }
                }
                case TARGET -> {
                    targetSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        targetSlots.clear();
                        targetSlot = -1;
                    }
                    else if (targetSlots.isEmpty())
                    {
                        targetSlot = targetSlot >= 0 ? targetSlot : 0;
                        targetSlots.add(targetSlot);
                    }
                }
                case HOTBAR -> {
                    hotbarSlotMode = mode;
                    if (mode == CyanSlotSelectionMode.NONE)
                    {
                        hotbarSlots.clear();
                    }
                    else if (hotbarSlots.isEmpty())
                    {
                        hotbarSlots.add(hotbarSlot >= 0 ? hotbarSlot : 0);
                    }
                    // Unlike the source and target branches, the hotbar scalar is recomputed from
                    // the list after either change.
                    hotbarSlot = primarySlot(hotbarSlots, 0);
                }
            }
        }

        /**
         * Copies the source list first because setSourceSlots clears sourceSlots before refilling
         * it from the target list. Stored modes are swapped, not the values slotMode would report.
         */
        void swapSourceAndTargetSlots()
        {
            java.util.List<Integer> oldSourceSlots = new java.util.ArrayList<>(sourceSlots);
            CyanSlotSelectionMode oldSourceMode = sourceSlotMode;
            setSourceSlots(targetSlots, targetSlotMode);
            setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Dispatches on the action type id rather than its index; ids with no branch here yield
         * Optional.empty().
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog)
        {
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if ("transfer".equals(actionId))
            {
                String fromContainerTypeId = containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = containerTypeId(catalog, SlotTarget.TARGET);
                // The transfer's single container id prefers the target side unless the target is
                // the player inventory, where the source is used. Example: source id X with target
                // player_inventory gives X.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // When their lists are empty, the scalar from reference falls back to slot 0 and
                // the to reference falls back to -1; the full lists and modes are passed along as
                // well.
                CyanSlotReference from = new CyanSlotReference(fromScope, primarySlot(sourceSlots, 0));
                CyanSlotReference to = new CyanSlotReference(toScope, primarySlot(targetSlots, -1));
                return Optional.of(new CyanTransferAction(slotReferenceMode, itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId, sourceSlots, sourceSlotMode, targetSlots, targetSlotMode, swapItems));
            }
            if ("drop".equals(actionId))
            {
                // Drops always read from the player inventory scope and ignore the source
                // container index.
                CyanSlotReference from = new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0));
                return Optional.of(new CyanDropAction(slotReferenceMode, itemIds, from, sourceSlots, sourceSlotMode));
            }
            if ("run_command".equals(actionId))
            {
                return Optional.of(new CyanRunCommandAction(textValue));
            }
            if ("send_chat".equals(actionId))
            {
                return Optional.of(new CyanSendChatAction(textValue));
            }
            if ("delay_ticks".equals(actionId))
            {
                return Optional.of(new CyanDelayAction(delayTicks));
            }
            if ("player_options".equals(actionId))
            {
                return Optional.of(new CyanPlayerOptionsAction(playerOptions()));
            }
            if ("swing_main_hand".equals(actionId))
            {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            }
            if ("swing_off_hand".equals(actionId))
            {
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            }
            if ("select_hotbar_slot".equals(actionId))
            {
                // Uses the scalar hotbarSlot, not the list, so only the first selected hotbar slot
                // is sent.
                return Optional.of(new CyanSelectHotbarSlotAction(hotbarSlot));
            }
            // Checked after the fixed ids; an id with no animation mapping gets null and falls
            // through.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null)
            {
                return Optional.of(new CyanPlayerAnimationAction(animation, animationMode));
            }
            if ("transfer_item_slot".equals(actionId))
            {
                // Both references use the player scope and fall back to slot 0 for an empty list,
                // unlike transfer's -1 target fallback.
                return Optional.of(new CyanMoveStackAction(
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(sourceSlots, 0)),
                        new CyanSlotReference(CyanInventoryScope.PLAYER, primarySlot(targetSlots, 0))
                ));
            }
            return Optional.empty();
        }

        /**
         * Null options load the library defaults; animationMode and the other step fields are left
         * unchanged.
         */
        private void applyPlayerOptions(CyanPlayerOptions options)
        {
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
         * Mirror of applyPlayerOptions; the arguments are positional, so reordering them would
         * swap options.
         */
        private CyanPlayerOptions playerOptions()
        {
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
         * Inverse of animationForActionId. The switch has no default, so adding an animation
         * constant stops this from compiling until a case is added.
         */
        private static String actionIdForAnimation(CyanPlayerAnimation animation)
        {
            return switch (animation)
            {
                case SNEAK -> "player_sneak";
                case SPRINT -> "player_sprint";
                case CRAWL -> "player_crawl";
                case SWIM -> "player_swim";
                case FALL_FLY -> "player_fall_fly";
            };
        }

        private static CyanPlayerAnimation animationForActionId(String actionId)
        {
            return switch (actionId)
            {
                case "player_sneak" -> CyanPlayerAnimation.SNEAK;
                case "player_sprint" -> CyanPlayerAnimation.SPRINT;
                case "player_crawl" -> CyanPlayerAnimation.CRAWL;
                case "player_swim" -> CyanPlayerAnimation.SWIM;
                case "player_fall_fly" -> CyanPlayerAnimation.FALL_FLY;
                default -> null;
            };
        }

        /**
         * Clamps the stored index into the container list, so an out-of-range index picks the
         * first or last type instead of throwing; an empty list still throws on get.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            int index = clampIndex(containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        private CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            // Only the player_inventory id maps to PLAYER scope; every other container type maps
            // to CONTAINER.
            return "player_inventory".equals(containerTypeId(catalog, target)) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
        }

        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog)
        {
            // Out-of-range indexes and every action other than transfer and drop show all
            // parameters; the switch below only hides controls for those two.
            if (actionIndex < 0 || actionIndex >= catalog.actionTypes().size())
            {
                return true;
            }
            String actionId = catalog.actionTypes().get(actionIndex).id();
            if (!"transfer".equals(actionId) && !"drop".equals(actionId))
            {
                return true;
            }
            boolean isTransfer = "transfer".equals(actionId);
            return switch (kind)
            {
                case SLOT_REFERENCE_MODE -> true;
                // Drop hides swap, selection mode, direction, container type and target slot,
                // while slot reference mode switches between the item filter (0) and the source
                // slot picker (1).
                case SWAP_ITEMS, SLOT_SELECTION_MODE -> isTransfer;
                case TRANSFER_DIRECTION_MODE -> isTransfer;
                case ITEM_FILTER -> slotReferenceMode == 0;
                case CONTAINER_TYPE -> isTransfer;
                case SOURCE_SLOT -> slotReferenceMode == 1;
                case TARGET_SLOT -> isTransfer;
                default -> true;
            };
        }

        /**
         * Keeps first-seen order and drops nulls, negatives and repeats; for example, [3, -1, 3,
         * 5] becomes [3, 5].
         */
        private static void setSlots(java.util.List<Integer> target, java.util.List<Integer> slots)
        {
            target.clear();
            if (slots == null)
            {
                return;
            }
            for (Integer slot : slots)
            {
                if (slot != null && slot >= 0 && !target.contains(slot))
                {
                    target.add(slot);
                }
            }
        }

        private static void toggleSlot(java.util.List<Integer> slots, int slot, boolean addToSelection)
        {
            // The cast selects remove(Object), so the slot value is removed rather than the
            // element at index slot.
            if (slots.remove((Integer) slot))
            {
                return;
            }
            if (!addToSelection)
            {
                slots.clear();
            }
            slots.add(slot);
        }

        /**
         * The first entry wins because the lists keep insertion order.
         */
        private static int primarySlot(java.util.List<Integer> slots, int fallback)
        {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size)
        {
            // Clamps into [0, size-1], with the upper bound floored at 0 so size 0 gives 0.
            // Example: index 7 with size 3 gives 2, and index -2 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }

}
