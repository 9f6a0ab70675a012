/*
 * A Minecraft client screen that holds a keybind editor catalog, built from the Fabric container
 * types, and the editable state of single keybind steps. Each nested EditorStep keeps positions
 * into the catalog's action and container lists, plus slot selections, item ids, text and player
 * options that the UI changes. toMacroAction reads that state and builds the matching core macro
 * action, chosen by the action type's id. The steps take the catalog as an argument instead of
 * holding it, so their stored indices only make sense against the catalog that the screen passes
 * in.
 */
package dev.brinonix.cyankeys.platform.fabric26;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameter;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionParameterKind;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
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
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;

final class CyanKeysConfigScreen extends Screen
{
    /**
     * Built once per screen instance; every EditorStep query indexes into this catalog's
     * actionTypes() and containerTypes() lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());

    /**
     * Chooses which of a step's three slot selections a call works on; containerIndex sends every
     * value other than SOURCE, HOTBAR included, to the target container.
     */
    private enum SlotTarget
    {
        SOURCE, TARGET, HOTBAR
    }

    /*
     * Editor state of one keybind step: the selected action, container and
     * slot choices, item ids and player options, convertible into a macro action.
     */
    private static final class EditorStep
    {
        /**
         * Position in catalog.actionTypes(); the query methods and toMacroAction index with it
         * directly, so it must be in range when they are called.
         */
        private int actionIndex;
        /**
         * Positions in catalog.containerTypes(); the target starts at 1 so a new step gets the
         * second container type as its destination, and both are clamped only when an id is read.
         */
        private int sourceContainerIndex;
        private int targetContainerIndex = 1;
        /**
         * Cached primary slots, each equal to the first entry of its list or a fallback (-1 for
         * source and target, 0 for hotbar), and recomputed whenever the setters or toggles change
         * a list.
         */
        private int sourceSlot;
        private int targetSlot = 8;
        private int hotbarSlot;
        /**
         * Ordered, duplicate-free selections whose first entry is the primary slot; the defaults
         * match targetSlot 8 and hotbarSlot 0.
         */
        private final List<Integer> sourceSlots = new ArrayList<>();
        private final List<Integer> targetSlots = new ArrayList<>(List.of(8));
        private final List<Integer> hotbarSlots = new ArrayList<>(List.of(0));
        /**
         * The stored mode is kept even when its list empties, but the slotMode getter then reports
         * NONE.
         */
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode sourceSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode targetSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode hotbarSlotMode =
                dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
        private boolean swapItems;
        /**
         * Skin-part flags and main hand that round-trip through CyanPlayerOptions in playerOptions
         * and applyPlayerOptions.
         */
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
        /**
         * Passed unchanged to CyanDelayAction for delay steps.
         */
        private int delayTicks = 1;
        /**
         * Defaults to 1, so a new transfer or drop step shows the source slot parameter and hides
         * the item filter.
         */
        private int slotReferenceMode = 1;
        /**
         * Item ids without duplicates, in selection order, passed to transfer and drop actions.
         */
        private final List<String> itemIds = new ArrayList<>();
        /**
         * Text used as the command for run_command and the message for send_chat.
         */
        private String textValue = "";
        /**
         * Keyed by parameter id; an id with no entry counts as expanded.
         */
        private final Map<String, Boolean> expandedParameters = new HashMap<>();

        /**
         * Only the action index is set; every other field keeps its default.
         */
        static EditorStep forAction(int actionIndex)
        {
            EditorStep step = new EditorStep();
            step.actionIndex = actionIndex;
            return step;
        }

        /**
         * Each of these three checks reads one flag from the catalog action type at actionIndex.
         */
        boolean usesContainer(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesContainerSlots();
        }

        boolean usesItemPicker(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesItemFilter();
        }

        boolean isDelay(CyanKeybindEditorCatalog catalog)
        {
            return catalog.actionTypes().get(this.actionIndex).usesDelayTicks();
        }

        /**
         * True when any parameter declared by the current action type has the given kind.
         */
        boolean hasParameterKind(CyanKeybindEditorCatalog catalog, CyanKeyActionParameterKind kind)
        {
            return catalog.actionTypes().get(this.actionIndex).parameters().stream()
                    .anyMatch(parameter -> parameter.kind() == kind);
        }

        boolean isParameterExpanded(CyanKeyActionParameter parameter)
        {
            // Defaults to true, so a parameter that was never toggled shows expanded.
            return this.expandedParameters.getOrDefault(parameter.id(), true);
        }

        void toggleParameter(CyanKeyActionParameter parameter)
        {
            // The first toggle of a parameter stores false, because the lookup defaulted to true.
            this.expandedParameters.put(parameter.id(), !this.isParameterExpanded(parameter));
        }

        /**
         * Replaces the selection and keeps the first occurrence of each non-blank id; for example
         * ["a", " ", "a", "b"] leaves [a, b], and null leaves the list empty.
         */
        void setItemIds(List<String> ids)
        {
            this.itemIds.clear();
            if (ids == null)
                return;
            for (String id : ids)
            {
                if (id != null && !id.isBlank() && !this.itemIds.contains(id))
                    this.itemIds.add(id);
            }
        }

        /**
         * A selected id is always removed, whatever addToSelection is; otherwise the id is
         * appended, or replaces the whole selection when addToSelection is false. For example, [a,
         * b] with c and false gives [c], and with a gives [b].
         */
        void toggleItemId(String itemId, boolean addToSelection)
        {
            if (this.itemIds.remove(itemId))
                return;
            if (!addToSelection)
                this.itemIds.clear();
            this.itemIds.add(itemId);
        }

        int containerIndex(SlotTarget target)
        {
            return target == SlotTarget.SOURCE ? this.sourceContainerIndex : this.targetContainerIndex;
        }

        void containerIndex(SlotTarget target, int index)
        {
            if (target == SlotTarget.SOURCE)
                this.sourceContainerIndex = index;
            else
                this.targetContainerIndex = index;
        }

        /**
         * Null mode becomes ANY, and the primary slot becomes -1 when the filtered list is empty;
         * the mode is not forced to NONE here.
         */
        void setSourceSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.sourceSlots, slots);
            this.sourceSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.sourceSlot = primarySlot(this.sourceSlots, -1);
        }

        void setTargetSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.targetSlots, slots);
            this.targetSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.targetSlot = primarySlot(this.targetSlots, -1);
        }

        /**
         * Same as the source and target setters, except that an empty hotbar list falls back to
         * slot 0.
         */
        void setHotbarSlots(List<Integer> slots, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            setSlots(this.hotbarSlots, slots);
            this.hotbarSlotMode = mode == null ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY : mode;
            this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
        }

        /**
         * After a toggle the mode is reset to NONE for an empty list or ANY otherwise, replacing
         * any other mode chosen before. For example, hotbar [0] toggled at 0 becomes empty with
         * mode NONE and hotbarSlot 0.
         */
        void toggleSlot(SlotTarget target, int slot, boolean addToSelection)
        {
            switch (target)
            {
                case SOURCE ->
                {
                    toggleSlot(this.sourceSlots, slot, addToSelection);
                    this.sourceSlotMode = this.sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.sourceSlot = primarySlot(this.sourceSlots, -1);
                }
                case TARGET ->
                {
                    toggleSlot(this.targetSlots, slot, addToSelection);
                    this.targetSlotMode = this.targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.targetSlot = primarySlot(this.targetSlots, -1);
                }
                case HOTBAR ->
                {
                    toggleSlot(this.hotbarSlots, slot, addToSelection);
                    this.hotbarSlotMode = this.hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE
                            : dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        /**
         * Returns the live list, so changing it directly skips the mode and primary slot updates
         * that the setters make.
         */
        List<Integer> slots(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> this.sourceSlots;
                case TARGET -> this.targetSlots;
                case HOTBAR -> this.hotbarSlots;
            };
        }

        /**
         * An empty list always reports NONE, whatever mode was stored.
         */
        dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode slotMode(SlotTarget target)
        {
            return switch (target)
            {
                case SOURCE -> this.sourceSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.sourceSlotMode;
                case TARGET -> this.targetSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.targetSlotMode;
                case HOTBAR -> this.hotbarSlots.isEmpty() ? dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE : this.hotbarSlotMode;
            };
        }

        /**
         * NONE clears the selection; any other mode on an empty list seeds it with the cached
         * slot, or 0 when that is negative. For example, a target with targetSlot -1 set to ANY
         * gets targetSlot 0 and the list [0].
         */
        void slotMode(SlotTarget target, dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode mode)
        {
            switch (target)
            {
                case SOURCE ->
                {
                    this.sourceSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                    {
                        this.sourceSlots.clear();
                        this.sourceSlot = -1;
                    }
                    else if (this.sourceSlots.isEmpty())
                    {
                        // Source and target update the cached slot before adding it, so it stays
                        // equal to the list's first entry.
                        this.sourceSlot = this.sourceSlot >= 0 ? this.sourceSlot : 0;
                        this.sourceSlots.add(this.sourceSlot);
                    }
                }
                case TARGET ->
                {
                    this.targetSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                    {
                        this.targetSlots.clear();
                        this.targetSlot = -1;
                    }
                    else if (this.targetSlots.isEmpty())
                    {
                        this.targetSlot = this.targetSlot >= 0 ? this.targetSlot : 0;
                        this.targetSlots.add(this.targetSlot);
                    }
                }
                case HOTBAR ->
                {
                    this.hotbarSlotMode = mode;
                    if (mode == dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE)
                        this.hotbarSlots.clear();
                    else if (this.hotbarSlots.isEmpty())
                        this.hotbarSlots.add(this.hotbarSlot >= 0 ? this.hotbarSlot : 0);
                    // Recomputed after either branch, so clearing the hotbar leaves hotbarSlot at
                    // 0, not -1.
                    this.hotbarSlot = primarySlot(this.hotbarSlots, 0);
                }
            }
        }

        /**
         * The source list is copied first because setSourceSlots clears it before the target side
         * is written; the setters then refilter both lists and recompute both primary slots.
         */
        void swapSourceAndTargetSlots()
        {
            List<Integer> oldSourceSlots = new ArrayList<>(this.sourceSlots);
            dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode oldSourceMode = this.sourceSlotMode;
            this.setSourceSlots(this.targetSlots, this.targetSlotMode);
            this.setTargetSlots(oldSourceSlots, oldSourceMode);
        }

        /**
         * Matches on the current action type's id; any id that none of the branches handles gives
         * an empty Optional.
         */
        Optional<CyanMacroAction> toMacroAction(CyanKeybindEditorCatalog catalog)
        {
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            if ("transfer".equals(actionId))
            {
                String fromContainerTypeId = this.containerTypeId(catalog, SlotTarget.SOURCE);
                String toContainerTypeId = this.containerTypeId(catalog, SlotTarget.TARGET);
                // When the destination is the player inventory, the source's container type id is
                // used as the transfer's container type.
                String containerTypeId = "player_inventory".equals(toContainerTypeId) ? fromContainerTypeId : toContainerTypeId;
                dev.brinonix.cyancore.keybind.macro.CyanInventoryScope fromScope = inventoryScope(catalog, SlotTarget.SOURCE);
                dev.brinonix.cyancore.keybind.macro.CyanInventoryScope toScope = inventoryScope(catalog, SlotTarget.TARGET);
                // The source reference falls back to slot 0 when nothing is selected, the target
                // to -1; each scope follows from whether that side's container is
                // player_inventory.
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference from = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(fromScope, primarySlot(this.sourceSlots, 0));
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference to = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(toScope, primarySlot(this.targetSlots, -1));
                return Optional.of(new CyanTransferAction(this.slotReferenceMode, this.itemIds, from, to, containerTypeId, fromContainerTypeId, toContainerTypeId,
                        this.sourceSlots, this.sourceSlotMode, this.targetSlots, this.targetSlotMode, this.swapItems));
            }
            if ("drop".equals(actionId))
            {
                // Drop always uses the player scope, whatever container indices are set.
                dev.brinonix.cyancore.keybind.macro.CyanSlotReference from = new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(
                        dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0));
                return Optional.of(new CyanDropAction(this.slotReferenceMode, this.itemIds, from, this.sourceSlots, this.sourceSlotMode));
            }
            if ("run_command".equals(actionId))
                return Optional.of(new CyanRunCommandAction(this.textValue));
            if ("send_chat".equals(actionId))
                return Optional.of(new CyanSendChatAction(this.textValue));
            if ("delay_ticks".equals(actionId))
                return Optional.of(new CyanDelayAction(this.delayTicks));
            if ("player_options".equals(actionId))
                return Optional.of(new CyanPlayerOptionsAction(this.playerOptions()));
            if ("swing_main_hand".equals(actionId))
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.MAIN));
            if ("swing_off_hand".equals(actionId))
                return Optional.of(new CyanSwingHandAction(CyanPlayerHand.OFF));
            // Uses the cached hotbar slot: the first selected hotbar slot, or 0.
            if ("select_hotbar_slot".equals(actionId))
                return Optional.of(new CyanSelectHotbarSlotAction(this.hotbarSlot));
            // The animation ids are checked only after the fixed ids above; null means the id is
            // not an animation action.
            CyanPlayerAnimation animation = animationForActionId(actionId);
            if (animation != null)
                return Optional.of(new CyanPlayerAnimationAction(animation, this.animationMode));
            if ("transfer_item_slot".equals(actionId))
            {
                // Both ends are player-scope references, and each falls back to slot 0 when its
                // list is empty.
                return Optional.of(new CyanMoveStackAction(
                        new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.sourceSlots, 0)),
                        new dev.brinonix.cyancore.keybind.macro.CyanSlotReference(dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER, primarySlot(this.targetSlots, 0))));
            }
            return Optional.empty();
        }

        private void applyPlayerOptions(CyanPlayerOptions options)
        {
            // Null falls back to CyanPlayerOptions.defaults(); the fields are copied one by one,
            // so the step keeps no reference to the options object.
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

        /**
         * Inverse of applyPlayerOptions: builds a new options value from the current flags and
         * main hand.
         */
        private CyanPlayerOptions playerOptions()
        {
            return new CyanPlayerOptions(
                    this.skinCape,
                    this.skinJacket,
                    this.skinLeftSleeve,
                    this.skinRightSleeve,
                    this.skinLeftPants,
                    this.skinRightPants,
                    this.skinHat,
                    this.mainHand);
        }

        /**
         * Inverse of animationForActionId; the switch covers every animation constant, so it
         * always returns an id.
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

        /**
         * Any other id, including the non-animation action ids, gives null, which toMacroAction
         * treats as not an animation.
         */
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
         * The clamp keeps the index within [0, size - 1], so index 5 with 3 types reads entry 2;
         * the catalog must have at least one container type for get to succeed.
         */
        private String containerTypeId(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            int index = clampIndex(this.containerIndex(target), catalog.containerTypes().size());
            return catalog.containerTypes().get(index).id();
        }

        /**
         * Only the container type id player_inventory maps to the PLAYER scope; every other type
         * is CONTAINER.
         */
        private dev.brinonix.cyancore.keybind.macro.CyanInventoryScope inventoryScope(CyanKeybindEditorCatalog catalog, SlotTarget target)
        {
            return "player_inventory".equals(this.containerTypeId(catalog, target))
                    ? dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER
                    : dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.CONTAINER;
        }

        boolean isParameterVisible(CyanKeyActionParameterKind kind, CyanKeybindEditorCatalog catalog)
        {
            // An action index out of range shows every parameter instead of failing on the list
            // lookup.
            if (this.actionIndex < 0 || this.actionIndex >= catalog.actionTypes().size())
                return true;
            String actionId = catalog.actionTypes().get(this.actionIndex).id();
            // Only transfer and drop hide parameters depending on the current choices
            if (!"transfer".equals(actionId) && !"drop".equals(actionId))
                return true;
            boolean isTransfer = "transfer".equals(actionId);
            // slotReferenceMode 0 picks items by filter, 1 picks them by slot
            return switch (kind)
            {
                case SLOT_REFERENCE_MODE -> true;
                // For drop these kinds are hidden, so a drop step with mode 0 shows only the
                // reference mode and the item filter from this group.
                case SWAP_ITEMS, SLOT_SELECTION_MODE, TRANSFER_DIRECTION_MODE, CONTAINER_TYPE, TARGET_SLOT -> isTransfer;
                case ITEM_FILTER -> this.slotReferenceMode == 0;
                case SOURCE_SLOT -> this.slotReferenceMode == 1;
                default -> true;
            };
        }

        /**
         * Replaces the target's contents with the non-null, non-negative, first-seen slots; for
         * example [3, -1, 3, 5] gives [3, 5], and null gives an empty list.
         */
        private static void setSlots(List<Integer> target, List<Integer> slots)
        {
            target.clear();
            if (slots == null)
                return;
            for (Integer slot : slots)
            {
                if (slot != null && slot >= 0 && !target.contains(slot))
                    target.add(slot);
            }
        }

        /**
         * Same remove, replace or append rule as toggleItemId, applied to slot numbers.
         */
        private static void toggleSlot(List<Integer> slots, int slot, boolean addToSelection)
        {
            // The cast to Integer calls remove(Object); without it, remove(int) would treat the
            // slot as a list position, so slot 3 would remove the fourth entry.
            if (slots.remove((Integer) slot))
                return;
            if (!addToSelection)
                slots.clear();
            slots.add(slot);
        }

        /**
         * The first entry is the primary slot, because the setters and toggles keep insertion
         * order.
         */
        private static int primarySlot(List<Integer> slots, int fallback)
        {
            return slots.isEmpty() ? fallback : slots.get(0);
        }

        private static int clampIndex(int index, int size)
        {
            // A negative index gives 0, an index past the end gives size - 1, and size 0 gives 0.
            return Math.max(0, Math.min(index, Math.max(0, size - 1)));
        }
    }

}
