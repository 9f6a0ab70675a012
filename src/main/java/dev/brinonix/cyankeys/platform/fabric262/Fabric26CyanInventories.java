/*
 * Connects the Minecraft client's player inventory and open container menu to the macro library's
 * inventory and player abstractions. currentContext builds a fresh context on each call, holding
 * an adapter over the player inventory, an optional adapter over the open menu's non-player slots,
 * the selected hotbar slot, and operation objects bound to the client. The adapters convert stacks
 * to and from the library's string-based form and cache the Minecraft stacks they see, so that
 * writing an equal stack back keeps its component data. Inventory operations first check slots and
 * stacks through those adapters, then map each scope and index to a menu slot number and act by
 * sending pickup or throw inputs to the current menu rather than writing stacks directly.
 */
package dev.brinonix.cyankeys.platform.fabric262;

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

final class Fabric26CyanInventories {
    /**
     * The private constructor keeps this class from being instantiated, since it only offers
     * static helpers and nested types.
     */
    private Fabric26CyanInventories() {
    }

    /**
     * With no player, the result is the empty context. Otherwise each call makes new adapters, so
     * the stack cache in each adapter lasts only as long as the context that holds it.
     */
    static CyanMacroContext currentContext(Minecraft client) {
        if (client.player == null) {
            return CyanMacroContext.empty();
        }
        var playerInventory = client.player.getInventory();
        CyanMutableInventory player = new InventoryAdapter(playerInventory);
        // The container entry is present only when a menu other than the player's own inventory
        // menu is open and it has at least one slot not backed by the player inventory.
        Optional<CyanMutableInventory> container = currentContainer(client, playerInventory).map(SlotInventoryAdapter::new);
        int selectedSlot = playerInventory.getSelectedSlot();
        return new CyanMacroContext(
            Optional.of(player),
            container,
            Optional.empty(),
            Optional.empty(),
            OptionalInt.of(selectedSlot)
        ).withInventoryOperations(new MenuInventoryOperations(client, playerInventory))
            .withPlayerOperations(new PlayerOperations(client, playerInventory));
    }

    /**
     * The checks compare references, so the player's own inventory screen counts as no container.
     * In a chest menu, the filter drops the player's own slots, so index 0 of the returned list is
     * the first slot that belongs to something else.
     */
    private static Optional<List<Slot>> currentContainer(Minecraft client, Inventory playerInventory) {
        AbstractContainerMenu handler = client.player.containerMenu;
        if (handler == null || handler == client.player.inventoryMenu) {
            return Optional.empty();
        }
        List<Slot> slots = handler.slots.stream()
            .filter(slot -> slot.container != playerInventory)
            .toList();
        return slots.isEmpty() ? Optional.empty() : Optional.of(slots);
    }

    /**
     * Each method hands off to the reflection helper. client.player is read at call time, while
     * the player inventory is the one captured when the context was built.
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
     * Caches each Minecraft stack it has converted, keyed by id and components. A later
     * write of an equal CyanItemStack can then restore the full component data that the string
     * form cannot rebuild.
     */
    private abstract static class StackConvertingInventory implements CyanMutableInventory {
        /**
         * Keys leave out count, and putIfAbsent keeps the first stack seen for a key, so later
         * stacks with the same identity never replace it. Entries are never removed and build up
         * for as long as the adapter is used.
         */
        private final Map<StackIdentity, ItemStack> observedStacks = new HashMap<>();

        /**
         * A null or empty stack becomes the empty Cyan stack. The components map is empty when the
         * stack has no component patch; otherwise it holds one "components" entry with the patch's
         * string form. A copy goes into the cache, so later changes to the live slot stack cannot
         * alter the cached one.
         */
        final CyanItemStack toCyan(ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return CyanItemStack.empty();
            }
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            java.util.Map<String, String> components = stack.getComponentsPatch().isEmpty()
                ? java.util.Map.of()
                : java.util.Map.of("components", stack.getComponentsPatch().toString());
            CyanItemStack cyanStack = new CyanItemStack(itemId, stack.getCount(), stack.getMaxStackSize(), components);
            observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.copy());
            return cyanStack;
        }

        /**
         * On a cache hit, the cached stack is copied, which keeps its components. On a miss, the
         * stack is rebuilt from the item id alone and any components are lost. Either way the
         * count then comes from the Cyan stack. For example, a cached enchanted sword written back
         * with the same identity and count 1 gets its enchantment back.
         */
        final ItemStack toMinecraft(CyanItemStack stack) {
            CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
            if (normalized.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack observed = observedStacks.get(StackIdentity.of(normalized));
            ItemStack result = observed == null ? newStack(normalized) : observed.copy();
            result.setCount(normalized.count());
            return result;
        }

        /**
         * Only the item id and count are used here. The components map is ignored, which is why
         * toMinecraft tries the cache first.
         */
        private static ItemStack newStack(CyanItemStack stack) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(stack.itemId()));
            return new ItemStack(item, stack.count());
        }
    }

    /**
     * Slot numbers are the container's own indices. setChanged runs after each write so the
     * container registers the change.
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
            inventory.setChanged();
        }
    }

    /**
     * Indices here are positions in the filtered slot list, not menu slot numbers. The list is
     * copied once, so its size and order stay fixed for this adapter even if the menu's slots
     * change later.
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
            target.set(toMinecraft(stack));
            target.setChanged();
        }
    }

    /**
     * Count is left out, so the same item seen at different counts shares one entry.
     */
    private record StackIdentity(String itemId, java.util.Map<String, String> components) {
        /**
         * Equality comes from the record, which compares the item id string and the components map
         * by value.
         */
        static StackIdentity of(CyanItemStack stack) {
            return new StackIdentity(stack.itemId(), stack.components());
        }
    }

    /**
     * Every move, swap and drop is done with container inputs sent through client.gameMode, so the
     * menu handles the changes as it would for player clicks. A left pickup uses button 0 and a
     * right pickup uses button 1.
     */
    private static final class MenuInventoryOperations implements CyanMacroInventoryOperations {
        private final Minecraft client;
        private final Inventory playerInventory;

        MenuInventoryOperations(Minecraft client, Inventory playerInventory) {
            this.client = client;
            this.playerInventory = playerInventory;
        }

        @Override
        public CyanMacroResult moveStack(
            CyanMacroContext context,
            CyanSlotReference from,
            CyanSlotReference to,
            int maxCount
        ) {
            // The checks run in this order: same slot, client readiness, menu, empty cursor,
            // inventories present, indices in range, non-empty source. Each one returns before any
            // click is sent. An empty cursor is required because every click sequence below
            // assumes the cursor starts empty.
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

            // moved is the number of items to transfer. canUseSingleTargetClick is true when one
            // left click on the target places exactly that amount.
            int moved;
            boolean canUseSingleTargetClick;
            if (targetStack.isEmpty()) {
                // Example: a source of 10 with maxCount 4 gives moved = 4. That is less than 10,
                // so a single drop would place too many and the one-by-one path is used.
                moved = Math.min(sourceStack.count(), maxCount);
                canUseSingleTargetClick = moved == sourceStack.count();
            } else {
                if (!targetStack.isExactStackableMatch(sourceStack)) {
                    return CyanMacroResult.failure("Target slot contains a different item");
                }
                // Example: a target at 60 of 64 and a source of 10 with maxCount unlimited give
                // room 4 and moved 4. Since 4 equals min(10, 4), one click drops the carried stack
                // and the target takes only 4, leaving 6 on the cursor.
                int room = targetStack.maxCount() - targetStack.count();
                if (room <= 0) {
                    return CyanMacroResult.failure("Target stack is full");
                }
                moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
                // When maxCount is the limit, moved is below min(source, room), so items must be
                // placed one at a time.
                canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
            }

            // Slot mapping happens after all stack checks, so a failure here means the validated
            // slot is not shown in the current menu.
            List<Slot> containerSlots = currentContainerSlots(handler);
            Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
            Optional<Integer> targetSlot = menuSlot(handler, containerSlots, to);
            if (sourceSlot.isEmpty()) {
                return CyanMacroResult.failure("Source slot is not available in the current screen handler");
            }
            if (targetSlot.isEmpty()) {
                return CyanMacroResult.failure("Target slot is not available in the current screen handler");
            }

            // The first left click picks up the whole source stack onto the cursor.
            click(handler, sourceSlot.get(), 0);
            if (canUseSingleTargetClick) {
                click(handler, targetSlot.get(), 0);
            } else {
                // Each right click places one item on the target. After moved clicks, a left click
                // on the source puts the rest back.
                for (int count = 0; count < moved; count++) {
                    click(handler, targetSlot.get(), 1);
                }
                click(handler, sourceSlot.get(), 0);
            }
            // Anything still on the cursor, such as the 6 left over in the merge example, goes
            // back to the source slot so the cursor ends up empty.
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }
            // "Merged" reports that the target already held items; "Moved" reports that it was
            // empty.
            return CyanMacroResult.success((targetStack.isEmpty() ? "Moved " : "Merged ") + moved + " item(s)");
        }

        /**
         * A real swap only happens when the target holds a different item. An empty target, or a
         * matching target with room, is passed to moveStack with no count limit, so the call moves
         * or merges instead of exchanging.
         */
        @Override
        public CyanMacroResult swapStacks(
            CyanMacroContext context,
            CyanSlotReference from,
            CyanSlotReference to
        ) {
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
            // Reaching this branch means the target is non-empty and either holds a different item
            // or is a matching stack that is already full.
            if (!targetStack.isEmpty() && !canAccept(sourceStack, targetStack)) {
                if (!targetStack.isExactStackableMatch(sourceStack)) {
                    List<Slot> containerSlots = currentContainerSlots(handler);
                    Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
                    Optional<Integer> targetSlot = menuSlot(handler, containerSlots, to);
                    if (sourceSlot.isEmpty()) {
                        return CyanMacroResult.failure("Source slot is not available in the current screen handler");
                    }
                    if (targetSlot.isEmpty()) {
                        return CyanMacroResult.failure("Target slot is not available in the current screen handler");
                    }
                    // First click: pick up the source. Second click: the target's item is
                    // exchanged onto the cursor. Third click: that item is placed in the now-empty
                    // source slot.
                    click(handler, sourceSlot.get(), 0);
                    click(handler, targetSlot.get(), 0);
                    click(handler, sourceSlot.get(), 0);
                    // A final click on the source empties the cursor if anything is still held
                    // after the exchange.
                    if (!handler.getCarried().isEmpty()) {
                        click(handler, sourceSlot.get(), 0);
                    }
                    return CyanMacroResult.success("Swapped item(s)");
                }
                // Here the target matches the source but is full, so neither a swap nor a merge is
                // possible.
                return CyanMacroResult.failure("Target stack is full");
            }

            return moveStack(context, from, to, Integer.MAX_VALUE);
        }

        /**
         * The checks follow the same order as moveStack, without a target. A single throw input is
         * sent on the mapped menu slot, and success is reported without reading the slot again.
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

            client.gameMode.handleContainerInput(
                handler.containerId,
                sourceSlot.get(),
                1,
                ContainerInput.THROW,
                client.player
            );
            return CyanMacroResult.success("Dropped item from slot " + from.index());
        }

        /**
         * Readiness only needs a player with a connection. The message goes out as given, with no
         * check on its content.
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
         * The command goes out through the connection's command path instead of as a chat message.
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
         * This uses the same filter as currentContainer, so a CONTAINER index here picks the same
         * slot the context's container adapter reads.
         */
        private List<Slot> currentContainerSlots(AbstractContainerMenu handler) {
            return handler.slots.stream()
                .filter(slot -> slot.container != playerInventory)
                .toList();
        }

        /**
         * PLAYER references use the menu's lookup from a player-inventory index to a menu slot,
         * which is empty if the menu doesn't show that slot. CONTAINER references are checked
         * against the filtered list, then mapped back to a position in the full slot list. For
         * example, in a chest menu whose chest slots come first, container index 5 maps to menu
         * slot 5.
         */
        private Optional<Integer> menuSlot(
            AbstractContainerMenu handler,
            List<Slot> containerSlots,
            CyanSlotReference reference
        ) {
            return switch (reference.scope()) {
                case PLAYER -> handler.findSlot(playerInventory, reference.index()).stream().boxed().findFirst();
                case CONTAINER -> {
                    // This bounds check matters because get on the list would throw for an
                    // out-of-range index.
                    if (reference.index() < 0 || reference.index() >= containerSlots.size()) {
                        yield Optional.empty();
                    }
                    yield Optional.of(handler.slots.indexOf(containerSlots.get(reference.index())));
                }
            };
        }

        /**
         * Every click is a pickup input. The button chooses a left click (0), which moves the
         * whole stack, or a right click (1), which moves one item.
         */
        private void click(AbstractContainerMenu handler, int slot, int button) {
            client.gameMode.handleContainerInput(handler.containerId, slot, button, ContainerInput.PICKUP, client.player);
        }

        private static boolean slotExists(CyanMutableInventory inventory, int slot) {
            return slot >= 0 && slot < inventory.size();
        }

        private static CyanItemStack normalize(CyanItemStack stack) {
            return stack == null ? CyanItemStack.empty() : stack;
        }

        /**
         * && binds tighter than ||, so a non-empty target accepts only if it matches exactly and
         * is below its max count.
         */
        private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
            return targetStack.isEmpty()
                || targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount();
        }
    }
}
