/*
 * Adapts the Minecraft client's player inventory and open container menu to the cyancore macro
 * interfaces. currentContext builds a context from the client: the player's Inventory wrapped as
 * one mutable inventory, the open menu's non-player slots wrapped as another, the selected hotbar
 * slot, and objects for inventory and player operations. Both inventory adapters convert stacks
 * through StackConvertingInventory, which keeps original stacks so that writes back to Minecraft
 * keep their component data. Move, swap and drop first check slots and stacks in the context's
 * view, then act by sending simulated menu clicks through the client's game mode, so they need an
 * empty cursor.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class NeoForge21CyanInventories {
    private NeoForge21CyanInventories() {
    }

    /**
     * Builds a new context on each call, so each call also gets new adapters with empty stack
     * caches. Without a player there is nothing to adapt, and the empty context is returned. The
     * container part is present only when currentContainer finds an open menu other than the
     * player's own with at least one non-player slot.
     */
    static CyanMacroContext currentContext(Minecraft client) {
        if (client.player == null) {
            return CyanMacroContext.empty();
        }

        Inventory playerInventory = client.player.getInventory();
        CyanMutableInventory player = new InventoryAdapter(playerInventory);
        Optional<CyanMutableInventory> container = currentContainer(client, playerInventory)
                .<CyanMutableInventory>map(SlotInventoryAdapter::new);
        int selectedSlot = playerInventory.selected;
        return new CyanMacroContext(Optional.of(player), container, Optional.empty(), Optional.empty(), OptionalInt.of(selectedSlot))
                .withInventoryOperations(new MenuInventoryOperations(client, playerInventory))
                .withPlayerOperations(new PlayerOperations(client, playerInventory));
    }

    /**
     * Container indices used by macros are positions in this filtered list, not menu slot numbers.
     * MenuInventoryOperations.currentContainerSlots applies the same filter, so CONTAINER indices
     * match between the context and the clicks as long as the same menu stays open.
     */
    private static Optional<List<Slot>> currentContainer(Minecraft client, Inventory playerInventory) {
        AbstractContainerMenu handler = client.player.containerMenu;
        // The player's own inventory menu counts as no container, so PLAYER-scope references are
        // the only ones usable when no other screen is open.
        if (handler == null || handler == client.player.inventoryMenu) {
            return Optional.empty();
        }

        List<Slot> slots = handler.slots.stream()
                .filter(slot -> slot.container != playerInventory)
                .toList();
        return slots.isEmpty() ? Optional.empty() : Optional.of(slots);
    }

    /**
     * This is the lookup key for cached original stacks. Two stacks are equal when the item id
     * and component string match.
     */
    private record StackIdentity(String itemId, Map<String, String> components) {
        static StackIdentity of(CyanItemStack stack) {
            return new StackIdentity(stack.itemId(), stack.components());
        }
    }

    /**
     * Shared base for both adapters that turns Minecraft stacks into CyanItemStack values and
     * back. The cache belongs to one adapter instance, so a stack is restored with full data only
     * if the same adapter read it earlier through toCyan.
     */
    private abstract static class StackConvertingInventory implements CyanMutableInventory {
        // Original stacks seen by toCyan, so component data survives the round trip back to Minecraft.
        private final Map<StackIdentity, ItemStack> observedStacks = new HashMap<>();

        /**
         * Null and empty stacks both become CyanItemStack.empty(), so callers never see a null
         * stack.
         */
        final CyanItemStack toCyan(ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return CyanItemStack.empty();
            }

            // The registry key's string form, such as minecraft:stone, is the item id that
            // newStack parses back.
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            // An empty component patch gives an empty map; otherwise the map holds one entry under
            // the key components with the patch's string form. Two stacks of the same item with
            // different patches therefore give different identities and are not confused by the
            // cache.
            Map<String, String> components = stack.getComponentsPatch().isEmpty()
                    ? Map.of()
                    : Map.of("components", stack.getComponentsPatch().toString());
            CyanItemStack cyanStack = new CyanItemStack(
                    itemId,
                    stack.getCount(),
                    stack.getMaxStackSize(),
                    components
            );
            // Keeps the first original stack for each item id and component string, so
            // toMinecraft can restore component data that the string form cannot rebuild.
            observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.copy());
            return cyanStack;
        }

        /**
         * A null argument is treated like an empty stack and gives ItemStack.EMPTY.
         */
        final ItemStack toMinecraft(CyanItemStack stack) {
            CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
            if (normalized.isEmpty()) {
                return ItemStack.EMPTY;
            }

            // The lookup key ignores the count, so a stack with a changed count still finds its
            // original. Only a stack never seen is rebuilt from the id alone.
            ItemStack observed = observedStacks.get(StackIdentity.of(normalized));
            ItemStack result = observed == null ? newStack(normalized) : observed.copy();
            // The count always comes from the Cyan stack, whether the result is a cached copy or a
            // new stack. For example, a cached stack of 64 written back with count 10 becomes 10
            // items with the original components.
            result.setCount(normalized.count());
            return result;
        }

        /**
         * Used only for stacks not in the cache, so the result carries the item and count and no
         * component data.
         */
        private static ItemStack newStack(CyanItemStack stack) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(stack.itemId()));
            return new ItemStack(item, stack.count());
        }
    }

    /**
     * Each call forwards to CyanPlayerMacroReflection and returns its result unchanged.
     * client.player is read at call time, not when the object is made.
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
     * Slot numbers are passed straight to the Container, so they follow the Container's own slot
     * order and range.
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
            inventory.setItem(slot, toMinecraft(stack));
            // Marks the container as changed after the write, as the Container interface expects
            // after changing a slot.
            inventory.setChanged();
        }
    }

    /**
     * Index i refers to the i-th non-player slot of the menu as currentContainer filtered it.
     */
    private static final class SlotInventoryAdapter extends StackConvertingInventory {
        private final List<Slot> slots;

        SlotInventoryAdapter(List<Slot> slots) {
            // The copy fixes the slot list for this adapter, so a later change to the list passed
            // in does not move its indices.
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
            target.set(toMinecraft(stack));
            target.setChanged();
        }
    }

    private static final class MenuInventoryOperations implements CyanMacroInventoryOperations {
        private final Minecraft client;
        private final Inventory playerInventory;

        MenuInventoryOperations(Minecraft client, Inventory playerInventory) {
            this.client = client;
            this.playerInventory = playerInventory;
        }

        @Override
        public CyanMacroResult moveStack(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to, int maxCount) {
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
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER ? "Open a container first" : "Missing source inventory: " + from.scope());
            }
            if (targetInventory.isEmpty()) {
                return CyanMacroResult.failure(to.scope() == CyanInventoryScope.CONTAINER ? "Open a container first" : "Missing target inventory: " + to.scope());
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
            if (targetStack.isEmpty()) {
                // With an empty target, every item can move. For example, source 40 and maxCount
                // 16 give moved 16 and single-click false, so 16 right-clicks follow. A maxCount
                // of zero gives moved 0: no item is placed, and the source click puts the whole
                // stack back.
                moved = Math.min(sourceStack.count(), maxCount);
                canUseSingleTargetClick = moved == sourceStack.count();
            } else {
                if (!targetStack.isExactStackableMatch(sourceStack)) {
                    return CyanMacroResult.failure("Target slot contains a different item");
                }
                // Room is the free space in the target. For example, target 50 of 64 gives room
                // 14.
                int room = targetStack.maxCount() - targetStack.count();
                if (room <= 0) {
                    return CyanMacroResult.failure("Target stack is full");
                }
                moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
                // A left-click on the target places as much of the carried stack as fits, which is
                // the smaller of the source count and room. So the single click is used when
                // maxCount does not limit the move. For example, source 20, target 50 of 64 and no
                // limit: moved 14, single click true, and 6 items stay on the cursor.
                canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
            }

            // Menu slot numbers are looked up only after the stack checks, and may fail if the
            // context came from a different menu than the one open now.
            List<Slot> containerSlots = currentContainerSlots(handler);
            Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
            Optional<Integer> targetSlot = menuSlot(handler, containerSlots, to);
            if (sourceSlot.isEmpty()) {
                return CyanMacroResult.failure("Source slot is not available in the current screen handler");
            }
            if (targetSlot.isEmpty()) {
                return CyanMacroResult.failure("Target slot is not available in the current screen handler");
            }

            // Left-click on the source picks up the whole stack onto the cursor.
            click(handler, sourceSlot.get(), 0);
            if (canUseSingleTargetClick) {
                click(handler, targetSlot.get(), 0);
            } else {
                // Right-clicks place one item each; the remainder goes back to the source slot.
                for (int count = 0; count < moved; count++) {
                    click(handler, targetSlot.get(), 1);
                }
                click(handler, sourceSlot.get(), 0);
            }

            // Puts any leftover from the cursor back into the source slot. In the 20 onto 50 of 64
            // example, this returns the 6 extra items so the cursor is left empty.
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }

            return CyanMacroResult.success((targetStack.isEmpty() ? "Moved " : "Merged ") + moved + " item(s)");
        }

        @Override
        public CyanMacroResult swapStacks(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to) {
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
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER ? "Open a container first" : "Missing source inventory: " + from.scope());
            }
            if (targetInventory.isEmpty()) {
                return CyanMacroResult.failure(to.scope() == CyanInventoryScope.CONTAINER ? "Open a container first" : "Missing target inventory: " + to.scope());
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
            // Same-item targets that are full fail here rather than being swapped, since swapping
            // two equal stacks would change nothing.
            if (!targetStack.isEmpty() && !canAccept(sourceStack, targetStack)) {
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

                // Pick up the source stack, swap it with the target stack on the cursor, then
                // place the target's old stack into the now-empty source slot.
                click(handler, sourceSlot.get(), 0);
                click(handler, targetSlot.get(), 0);
                click(handler, sourceSlot.get(), 0);
                // Clicks the source again if anything is still carried, so the cursor is empty
                // afterwards as the other operations expect.
                if (!handler.getCarried().isEmpty()) {
                    click(handler, sourceSlot.get(), 0);
                }

                return CyanMacroResult.success("Swapped item(s)");
            }

            // With no limit, moveStack moves the whole source stack into an empty target or merges
            // as much as fits into a matching one.
            return moveStack(context, from, to, Integer.MAX_VALUE);
        }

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
                return CyanMacroResult.failure(from.scope() == CyanInventoryScope.CONTAINER ? "Open a container first" : "Missing source inventory: " + from.scope());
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

            // A THROW click with button 1 drops the whole stack in the slot, not a single item.
            client.gameMode.handleInventoryMouseClick(handler.containerId, sourceSlot.get(), 1, ClickType.THROW, client.player);
            return CyanMacroResult.success("Dropped item from slot " + from.index());
        }

        @Override
        public CyanMacroResult sendChatMessage(String message) {
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for chat macros");
            }

            client.player.connection.sendChat(message);
            return CyanMacroResult.success("Sent chat message");
        }

        @Override
        public CyanMacroResult runCommand(String command) {
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for command macros");
            }

            client.player.connection.sendCommand(command);
            return CyanMacroResult.success("Ran command");
        }

        /**
         * Must use the same filter as currentContainer so that CONTAINER indices point at the same
         * slots the context adapter exposes.
         */
        private List<Slot> currentContainerSlots(AbstractContainerMenu handler) {
            return handler.slots.stream()
                    .filter(slot -> slot.container != playerInventory)
                    .toList();
        }

        /**
         * Turns a macro slot reference into a slot number in the open menu. PLAYER indices are
         * found through the menu's own lookup for the player's Inventory, and are empty if the
         * menu does not show that slot. CONTAINER indices are checked against the filtered list,
         * then mapped back to their position in handler.slots.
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
         * Button 0 is a left-click, which picks up or places a whole stack. Button 1 is a
         * right-click, which places one carried item.
         */
        private void click(AbstractContainerMenu handler, int slot, int button) {
            client.gameMode.handleInventoryMouseClick(handler.containerId, slot, button, ClickType.PICKUP, client.player);
        }

        private static boolean slotExists(CyanMutableInventory inventory, int slot) {
            return slot >= 0 && slot < inventory.size();
        }

        private static CyanItemStack normalize(CyanItemStack stack) {
            return stack == null ? CyanItemStack.empty() : stack;
        }

        private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
            // The && binds tighter than ||, so a target accepts the source when it is empty, or
            // when it holds an exactly stackable item and is below its maximum count.
            return targetStack.isEmpty() || targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount();
        }
    }
}
