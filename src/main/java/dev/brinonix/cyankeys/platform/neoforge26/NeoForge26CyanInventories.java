/*
 * Adapts the client's player inventory and any open container screen to the macro library's
 * context, inventory and operation interfaces. currentContext builds a fresh context on each call:
 * stack adapters for reading and writing slots, plus operation objects that act through the live
 * client. Moves, swaps and drops are done as simulated slot clicks through the game mode's
 * container input, the same path a player's clicks take, rather than by writing stacks. Container
 * slot indexes are positions in the menu's list of slots not backed by the player inventory, so
 * the filter used when the context is built and the one used when an operation runs must agree.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.keybind.macro.CyanMacroInventoryOperations;
import dev.brinonix.cyancore.keybind.macro.CyanMacroPlayerOperations;
import dev.brinonix.cyancore.keybind.macro.CyanMacroResult;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.mc.inventory.CyanItemStack;
import dev.brinonix.cyancore.mc.inventory.CyanMutableInventory;
import dev.brinonix.cyankeys.CyanPlayerMacroReflection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class NeoForge26CyanInventories {
    private NeoForge26CyanInventories() {
    }

    /**
     * With no player loaded the context is empty. Each call creates new adapters, so every stack
     * cache starts empty for that context; the selected hotbar slot is read once here and does not
     * follow later changes.
     */
    static CyanMacroContext currentContext(Minecraft client) {
        if (client.player == null) {
            return CyanMacroContext.empty();
        }

        Inventory playerInventory = client.player.getInventory();
        CyanMutableInventory playerAdapter = new InventoryAdapter(playerInventory);
        Optional<CyanMutableInventory> containerInventory = currentContainer(client, playerInventory)
            .map(SlotInventoryAdapter::new);
        int selectedSlot = playerInventory.getSelectedSlot();
        return new CyanMacroContext(Optional.of(playerAdapter), containerInventory, Optional.empty(), Optional.empty(), OptionalInt.of(selectedSlot))
            .withInventoryOperations(new MenuInventoryOperations(client, playerInventory))
            .withPlayerOperations(new PlayerOperations(client, playerInventory));
    }

    /**
     * Caller must have checked that client.player is not null. The player's own inventory menu
     * counts as no container, and a menu whose slots all belong to the player inventory also gives
     * empty. For a chest menu the result holds only the chest slots, in menu order, so container
     * index 0 is the first chest slot.
     */
    private static Optional<List<Slot>> currentContainer(Minecraft client, Inventory playerInventory) {
        AbstractContainerMenu handler = client.player.containerMenu;
        if (handler == null || handler == client.player.inventoryMenu) {
            return Optional.empty();
        }

        List<Slot> containerSlots = handler.slots.stream()
            .filter(slot -> slot.container != playerInventory)
            .toList();
        return containerSlots.isEmpty() ? Optional.empty() : Optional.of(containerSlots);
    }

    /**
     * Each call reads client.player at call time rather than keeping the player from when the
     * context was built, while the inventory is the one captured at creation.
     */
    private static final class PlayerOperations implements CyanMacroPlayerOperations {
        private final Minecraft client;
        private final Inventory playerInventory;

        PlayerOperations(Minecraft client, Inventory playerInventory) {
            this.client = client;
            this.playerInventory = playerInventory;
        }

        @Override
        public CyanMacroResult setPlayerOptions(CyanPlayerOptions options) {
            return CyanPlayerMacroReflection.setPlayerOptions(client, options);
        }

        @Override
        public CyanMacroResult swingHand(CyanPlayerHand hand) {
            return CyanPlayerMacroReflection.swingHand(client.player, hand);
        }

        @Override
        public CyanMacroResult selectHotbarSlot(int slot) {
            return CyanPlayerMacroReflection.selectHotbarSlot(playerInventory, slot);
        }

        @Override
        public CyanMacroResult applyAnimation(CyanPlayerAnimation animation, CyanPlayerAnimationMode mode) {
            return CyanPlayerMacroReflection.applyAnimation(client.player, animation, mode);
        }
    }

    /**
     * Shared conversion between game stacks and CyanItemStack. Each adapter keeps its own cache,
     * so a stack seen through one adapter is not found by another.
     */
    private abstract static class StackConvertingInventory implements CyanMutableInventory {
        /**
         * Filled by toCyan and read by toMinecraft; entries are added and never removed for the
         * adapter's lifetime.
         */
        private final Map<StackIdentity, ItemStack> observedStacks = new HashMap<>();

        /**
         * Null and empty stacks both map to the empty stack and are not cached. The whole
         * component patch becomes one string under the key "components", and an empty patch gives
         * an empty map, so a plain stack and a customised one of the same item get different
         * identities.
         */
        final CyanItemStack toCyan(ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return CyanItemStack.empty();
            }

            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            Map<String, String> components = stack.getComponentsPatch().isEmpty()
                ? Map.of()
                : Map.of("components", stack.getComponentsPatch().toString());
            CyanItemStack cyanStack = new CyanItemStack(itemId, stack.getCount(), stack.getMaxStackSize(), components);
            // putIfAbsent keeps the first stack seen for an identity; a copy is stored so later
            // changes to the live slot do not alter the cached stack.
            observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.copy());
            return cyanStack;
        }

        final ItemStack toMinecraft(CyanItemStack stack) {
            // Null is treated the same as an empty stack.
            CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
            if (normalized.isEmpty()) {
                return ItemStack.EMPTY;
            }

            // Count is left out of the key, so a stack is found whenever one with the same item and
            // components was seen through this adapter, at any count. Otherwise it falls back to a
            // plain item with no components.
            ItemStack observed = observedStacks.get(StackIdentity.of(normalized));
            ItemStack result = observed == null ? newStack(normalized) : observed.copy();
            // The count always comes from the Cyan stack: a cached copy seen at 64 and asked for
            // at 10 returns a stack of 10 with the cached components.
            result.setCount(normalized.count());
            return result;
        }

        /**
         * Only the item id and count are used, so components carried in the Cyan stack are not
         * restored on this path.
         */
        private static ItemStack newStack(CyanItemStack stack) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(stack.itemId()));
            return new ItemStack(item, stack.count());
        }
    }

    /**
     * Slot indexes are the container's own indexes, not menu slot numbers. Writes go straight to
     * the container instead of through the click path used by the operations.
     */
    private static final class InventoryAdapter extends StackConvertingInventory {
        private final Container inventory;

        InventoryAdapter(Container inventory) {
            this.inventory = inventory;
        }

        @Override
        public int size() {
            return inventory.getContainerSize();
        }

        @Override
        public CyanItemStack stackAt(int slot) {
            return toCyan(inventory.getItem(slot));
        }

        @Override
        public void setStack(int slot, CyanItemStack stack) {
            // setChanged follows every write so the container is marked dirty even when the stack
            // is set to empty.
            inventory.setItem(slot, toMinecraft(stack));
            inventory.setChanged();
        }
    }

    /**
     * Slot indexes are positions in the filtered list given at creation, not menu slot numbers.
     * The copy fixes the list, so later changes to the menu do not shift these positions.
     */
    private static final class SlotInventoryAdapter extends StackConvertingInventory {
        private final List<Slot> slots;

        SlotInventoryAdapter(List<Slot> slots) {
            this.slots = List.copyOf(slots);
        }

        @Override
        public int size() {
            return slots.size();
        }

        @Override
        public CyanItemStack stackAt(int slot) {
            return toCyan(slots.get(slot).getItem());
        }

        @Override
        public void setStack(int slot, CyanItemStack stack) {
            Slot target = slots.get(slot);
            // Writes through the slot, then marks it changed, bypassing the click path just as the
            // player adapter does.
            target.set(toMinecraft(stack));
            target.setChanged();
        }
    }

    /**
     * Inventory stacks are read from the context's adapters, while clicks go to the live menu, so
     * both must describe the same screen for an operation to act on the slots it checked.
     */
    private static final class MenuInventoryOperations implements CyanMacroInventoryOperations {
        private final Minecraft client;
        private final Inventory playerInventory;

        MenuInventoryOperations(Minecraft client, Inventory playerInventory) {
            this.client = client;
            this.playerInventory = playerInventory;
        }

        /**
         * Checks run in a fixed order and the first failing one decides the result; no click is
         * sent until every check has passed. A non-positive maxCount moving into an empty slot
         * gives a move of zero that still clicks the source twice.
         */
        @Override
        public CyanMacroResult moveStack(CyanMacroContext context,
                                         CyanSlotReference from,
                                         CyanSlotReference to,
                                         int maxCount) {
            if (from.equals(to)) {
                return CyanMacroResult.skipped("Source and target slots are the same");
            }
            if (client.player == null || client.gameMode == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
            }

            AbstractContainerMenu handler = client.player.containerMenu;
            if (handler == null) {
                return CyanMacroResult.failure("No active screen handler is available");
            }
            // The click sequence assumes the first source click puts exactly the source stack on
            // the cursor, which only holds with an empty cursor.
            if (!handler.getCarried().isEmpty()) {
                return CyanMacroResult.failure("Cursor stack must be empty before running an inventory macro");
            }

            Optional<CyanMutableInventory> sourceInventory = context.inventory(from.scope());
            Optional<CyanMutableInventory> targetInventory = context.inventory(to.scope());
            if (sourceInventory.isEmpty()) {
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER
                    ? "Open a container first"
                    : "Missing source inventory: " + from.scope());
            }
            if (targetInventory.isEmpty()) {
                return CyanMacroResult.failure(to.scope() == CyanInventoryScope.CONTAINER
                    ? "Open a container first"
                    : "Missing target inventory: " + to.scope());
            }
            if (!slotExists(sourceInventory.get(), from.index())) {
                return CyanMacroResult.failure("Source slot is out of range: " + from.index());
            }
            if (!slotExists(targetInventory.get(), to.index())) {
                return CyanMacroResult.failure("Target slot is out of range: " + to.index());
            }

            CyanItemStack sourceStack = normalize(sourceInventory.get().stackAt(from.index()));
            CyanItemStack targetStack = normalize(targetInventory.get().stackAt(to.index()));
            if (sourceStack.isEmpty()) {
                return CyanMacroResult.skipped("Source slot is empty");
            }

            int moved;
            boolean canUseSingleTargetClick;
            // Into an empty slot: with 32 in the source and maxCount 10, moved is 10 and
            // single-click is false, so right-clicks place the 10.
            if (targetStack.isEmpty()) {
                moved = Math.min(sourceStack.count(), maxCount);
                canUseSingleTargetClick = moved == sourceStack.count();
            } else if (!targetStack.isExactStackableMatch(sourceStack)) {
                return CyanMacroResult.failure("Target slot contains a different item");
            } else {
                // Merging: a target at 60 of 64 has room 4; with 10 in the source and no limit,
                // moved is 4 and min(10, 4) is also 4, so one left-click drops what fits and the 6
                // left on the cursor go back at the final check.
                int room = targetStack.maxCount() - targetStack.count();
                if (room <= 0) {
                    return CyanMacroResult.failure("Target stack is full");
                }
                moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
                // Single-click is only chosen when a left-click would place exactly moved items;
                // with room 4 but maxCount 2, moved is 2, so two right-clicks place them one each.
                canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
            }

            // Recomputed from the live menu with the same filter the context used, so container
            // indexes map to the same slots.
            List<Slot> containerSlots = currentContainerSlots(handler);
            Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
            Optional<Integer> targetSlot = menuSlot(handler, containerSlots, to);
            if (sourceSlot.isEmpty()) {
                return CyanMacroResult.failure("Source slot is not available in the current screen handler");
            }
            if (targetSlot.isEmpty()) {
                return CyanMacroResult.failure("Target slot is not available in the current screen handler");
            }

            // Button 0 is a left click, which picks up the whole source stack.
            click(handler, sourceSlot.get(), 0);
            if (canUseSingleTargetClick) {
                click(handler, targetSlot.get(), 0);
            } else {
                // Right-clicks place one item each, then the remainder goes back to the source
                for (int count = 0; count < moved; count++) {
                    click(handler, targetSlot.get(), 1);
                }
                click(handler, sourceSlot.get(), 0);
            }
            // Anything still on the cursor goes back to the source slot so the cursor ends empty.
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }

            return CyanMacroResult.success((targetStack.isEmpty() ? "Moved " : "Merged ") + moved + " item(s)");
        }

        /**
         * Uses the same checks as moveStack up to the stack comparison, then decides whether a
         * real swap is needed.
         */
        @Override
        public CyanMacroResult swapStacks(CyanMacroContext context,
                                          CyanSlotReference from,
                                          CyanSlotReference to) {
            if (from.equals(to)) {
                return CyanMacroResult.skipped("Source and target slots are the same");
            }
            if (client.player == null || client.gameMode == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
            }

            AbstractContainerMenu handler = client.player.containerMenu;
            if (handler == null) {
                return CyanMacroResult.failure("No active screen handler is available");
            }
            if (!handler.getCarried().isEmpty()) {
                return CyanMacroResult.failure("Cursor stack must be empty before running an inventory macro");
            }

            Optional<CyanMutableInventory> sourceInventory = context.inventory(from.scope());
            Optional<CyanMutableInventory> targetInventory = context.inventory(to.scope());
            if (sourceInventory.isEmpty()) {
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER
                    ? "Open a container first"
                    : "Missing source inventory: " + from.scope());
            }
            if (targetInventory.isEmpty()) {
                return CyanMacroResult.failure(to.scope() == CyanInventoryScope.CONTAINER
                    ? "Open a container first"
                    : "Missing target inventory: " + to.scope());
            }
            if (!slotExists(sourceInventory.get(), from.index())) {
                return CyanMacroResult.failure("Source slot is out of range: " + from.index());
            }
            if (!slotExists(targetInventory.get(), to.index())) {
                return CyanMacroResult.failure("Target slot is out of range: " + to.index());
            }

            CyanItemStack sourceStack = normalize(sourceInventory.get().stackAt(from.index()));
            CyanItemStack targetStack = normalize(targetInventory.get().stackAt(to.index()));
            if (sourceStack.isEmpty()) {
                return CyanMacroResult.skipped("Source slot is empty");
            }
            // An empty target or a matching stack with room is a move or merge of everything that
            // fits rather than a swap, so the work is handed to moveStack with no count limit.
            if (targetStack.isEmpty() || canAccept(sourceStack, targetStack)) {
                return moveStack(context, from, to, Integer.MAX_VALUE);
            }
            // Reaching here with a matching item means the target is already full, and swapping
            // identical items would change nothing.
            if (targetStack.isExactStackableMatch(sourceStack)) {
                return CyanMacroResult.failure("Target stack is full");
            }

            List<Slot> containerSlots = currentContainerSlots(handler);
            Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
            Optional<Integer> targetSlot = menuSlot(handler, containerSlots, to);
            if (sourceSlot.isEmpty()) {
                return CyanMacroResult.failure("Source slot is not available in the current screen handler");
            }
            if (targetSlot.isEmpty()) {
                return CyanMacroResult.failure("Target slot is not available in the current screen handler");
            }

            // Pick up the source, left-click the target to exchange the cursor with its different
            // item, then put that item into the now-empty source slot.
            click(handler, sourceSlot.get(), 0);
            click(handler, targetSlot.get(), 0);
            click(handler, sourceSlot.get(), 0);
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }
            return CyanMacroResult.success("Swapped item(s)");
        }

        /**
         * Unlike move and swap there is no same-slot check, and only the source slot is validated.
         */
        @Override
        public CyanMacroResult dropStack(CyanMacroContext context, CyanSlotReference from) {
            if (client.player == null || client.gameMode == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
            }

            AbstractContainerMenu handler = client.player.containerMenu;
            if (handler == null) {
                return CyanMacroResult.failure("No active screen handler is available");
            }
            if (!handler.getCarried().isEmpty()) {
                return CyanMacroResult.failure("Cursor stack must be empty before running an inventory macro");
            }

            Optional<CyanMutableInventory> sourceInventory = context.inventory(from.scope());
            if (sourceInventory.isEmpty()) {
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER
                    ? "Open a container first"
                    : "Missing source inventory: " + from.scope());
            }
            if (!slotExists(sourceInventory.get(), from.index())) {
                return CyanMacroResult.failure("Source slot is out of range: " + from.index());
            }
            if (normalize(sourceInventory.get().stackAt(from.index())).isEmpty()) {
                return CyanMacroResult.skipped("Source slot is empty");
            }

            List<Slot> containerSlots = currentContainerSlots(handler);
            Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
            if (sourceSlot.isEmpty()) {
                return CyanMacroResult.failure("Source slot is not available in the current screen handler");
            }

            // A throw with button 1 drops the whole stack in the slot rather than a single item.
            client.gameMode.handleContainerInput(handler.containerId, sourceSlot.get(), 1, ContainerInput.THROW, client.player);
            return CyanMacroResult.success("Dropped item from slot " + from.index());
        }

        /**
         * The result only reports that the message was handed to the connection, not that the
         * server accepted it.
         */
        @Override
        public CyanMacroResult sendChatMessage(String message) {
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for chat macros");
            }

            client.player.connection.sendChat(message);
            return CyanMacroResult.success("Sent chat message");
        }

        /**
         * The command string is passed to the connection unchanged; success means only that it was
         * sent.
         */
        @Override
        public CyanMacroResult runCommand(String command) {
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for command macros");
            }

            client.player.connection.sendCommand(command);
            return CyanMacroResult.success("Ran command");
        }

        /**
         * Must use the same filter as currentContainer, or container indexes from the context
         * would point at different menu slots.
         */
        private List<Slot> currentContainerSlots(AbstractContainerMenu handler) {
            return handler.slots.stream()
                .filter(slot -> slot.container != playerInventory)
                .toList();
        }

        /**
         * Player indexes are looked up by inventory slot number, giving empty when the menu has no
         * slot for that index. Container indexes pick the slot at that position in the filtered
         * list and map it back to its menu position; in a chest menu whose chest slots come first,
         * container index 5 is menu slot 5.
         */
        private Optional<Integer> menuSlot(AbstractContainerMenu handler, List<Slot> containerSlots, CyanSlotReference reference) {
            return switch (reference.scope()) {
                case PLAYER -> handler.findSlot(playerInventory, reference.index()).stream().boxed().findFirst();
                case CONTAINER -> reference.index() >= 0 && reference.index() < containerSlots.size()
                    ? Optional.of(handler.slots.indexOf(containerSlots.get(reference.index())))
                    : Optional.empty();
            };
        }

        /**
         * Button 0 is a left click and button 1 a right click, which places a single item from the
         * cursor.
         */
        private void click(AbstractContainerMenu handler, int slot, int button) {
            client.gameMode.handleContainerInput(handler.containerId, slot, button, ContainerInput.PICKUP, client.player);
        }

        /**
         * Valid indexes run from 0 to size minus 1, so an empty inventory has none.
         */
        private static boolean slotExists(CyanMutableInventory inventory, int slot) {
            return slot >= 0 && slot < inventory.size();
        }

        private static CyanItemStack normalize(CyanItemStack stack) {
            return stack == null ? CyanItemStack.empty() : stack;
        }

        /**
         * True for an empty target or for a matching stack with at least one free place below its
         * maximum.
         */
        private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
            return targetStack.isEmpty()
                || (targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount());
        }
    }

    /**
     * The count is left out, so the same item at different counts shares one cache entry.
     */
    private record StackIdentity(String itemId, Map<String, String> components) {
        /**
         * The count is dropped; record equality then compares the id and the component map
         * contents, so stacks whose component strings are equal share one entry.
         */
        static StackIdentity of(CyanItemStack stack) {
            return new StackIdentity(stack.itemId(), stack.components());
        }
    }
}
