/*
 * Builds a macro context from the Minecraft client and attaches operations that act on the live
 * game. The player's inventory and the non-player slots of any open menu are wrapped as mutable
 * Cyan inventories, with stacks converted between Minecraft and Cyan form on each read and write.
 * currentContext is the entry point and returns an empty context when there is no player. Each
 * inventory operation first checks slot ranges and contents against the inventory views in the
 * context it is given. It then maps each slot reference to an index in the currently open menu and
 * sends pickup or throw inputs through the client's game mode, with the cursor required to be
 * empty beforehand. Player actions go to reflection helpers, and chat and commands go straight to
 * the player's connection.
 */
package dev.brinonix.cyankeys.platform.fabric26;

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

/**
 * Only static code and nested adapters live here, and the private constructor prevents instances.
 */
final class Fabric26CyanInventories {
    private Fabric26CyanInventories() {
    }

    /**
     * The context is a snapshot taken at call time. It holds a player view, an optional container
     * view and the selected hotbar slot, while its other two optional parts are passed empty.
     */
    static CyanMacroContext currentContext(Minecraft client) {
        if (client.player == null) {
            return CyanMacroContext.empty();
        }

        Inventory playerInventory = client.player.getInventory();
        CyanMutableInventory player = new InventoryAdapter(playerInventory);
        // The container adapter copies the slot list, so it keeps pointing at the slots of the
        // menu that was open when the context was built.
        Optional<CyanMutableInventory> container = currentContainer(client, playerInventory)
                .map(SlotInventoryAdapter::new);
        int selectedSlot = playerInventory.getSelectedSlot();

        return new CyanMacroContext(Optional.of(player), container, Optional.empty(), Optional.empty(), OptionalInt.of(selectedSlot))
                .withInventoryOperations(new MenuInventoryOperations(client, playerInventory))
                .withPlayerOperations(new PlayerOperations(client, playerInventory));
    }

    /**
     * This runs only after currentContext has checked that client.player is non-null. Slots whose
     * backing container is the player inventory are filtered out, keeping menu order. For example,
     * a menu with 27 container slots followed by 36 player slots gives a 27-element list.
     */
    private static Optional<List<Slot>> currentContainer(Minecraft client, Inventory playerInventory) {
        AbstractContainerMenu handler = client.player.containerMenu;
        // The player's own inventory menu counts as no container. Without this identity check, its
        // slots that are not backed by the player inventory would be reported as an open
        // container.
        if (handler == null || handler == client.player.inventoryMenu) {
            return Optional.empty();
        }
        List<Slot> slots = handler.slots.stream()
                .filter(slot -> slot.container != playerInventory)
                .toList();
        // A menu made only of player-inventory slots reports no container rather than an empty
        // one.
        return slots.isEmpty() ? Optional.empty() : Optional.of(slots);
    }

    /**
     * Each call forwards to a reflection helper. client.player is read when the call is made,
     * while playerInventory stays the one captured when the context was built.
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
     * Both adapters share this conversion code. The cache is per adapter instance, so a stack seen
     * through one adapter is unknown to another.
     */
    private abstract static class StackConvertingInventory implements CyanMutableInventory {
        // Original stacks seen during conversion, so converting back keeps their full component data.
        private final Map<StackIdentity, ItemStack> observedStacks = new HashMap<>();

        final CyanItemStack toCyan(ItemStack stack) {
            if (stack == null || stack.isEmpty()) {
                return CyanItemStack.empty();
            }
            // The item id is the registry key as text, for example "minecraft:stone". The
            // component patch is stored as one text entry under "components", and an empty patch
            // gives an empty map so that plain items of one type compare equal.
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            Map<String, String> components = stack.getComponentsPatch().isEmpty()
                    ? Map.of()
                    : Map.of("components", stack.getComponentsPatch().toString());
            CyanItemStack cyanStack = new CyanItemStack(
                    itemId,
                    stack.getCount(),
                    stack.getMaxStackSize(),
                    components
            );
            // The key leaves out count, so any stack with the same id and component text maps
            // back to the stored original. putIfAbsent keeps the first copy seen for a key,
            // and the map grows for the adapter's lifetime.
            observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.copy());
            return cyanStack;
        }

        /**
         * A null input is treated as empty. A cache miss builds a fresh stack from the registry id
         * alone, so any component data is lost unless a matching stack was read earlier through
         * this adapter. A hit is copied so that the cached original is never handed out.
         */
        final ItemStack toMinecraft(CyanItemStack stack) {
            CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
            if (normalized.isEmpty()) {
                return ItemStack.EMPTY;
            }

            ItemStack observed = observedStacks.get(StackIdentity.of(normalized));
            ItemStack result = observed == null ? newStack(normalized) : observed.copy();
            // Count is set again because a reused observed stack carries the count it was seen with,
            // and the returned stack must match the requested count.
            result.setCount(normalized.count());
            return result;
        }

        private static ItemStack newStack(CyanItemStack stack) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(stack.itemId()));
            return new ItemStack(item, stack.count());
        }
    }

    /**
     * Slot numbers are the container's own indices. setChanged runs after every write, including
     * writes of an empty stack.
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
     * Index i addresses the i-th non-player slot in menu order, the same order menuSlot uses for
     * CONTAINER references. A container index therefore names the same slot for both reads and
     * clicks, as long as the open menu is unchanged.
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
            // slots.get throws for an out-of-range index. The menu operations check slotExists
            // before reading.
            Slot target = slots.get(slot);
            target.set(toMinecraft(stack));
            target.setChanged();
        }
    }

    /**
     * Validation reads the inventory views of the context passed to each call, but clicks go to
     * client.player.containerMenu as it is at call time.
     */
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
            // Pickup clicks move items through the cursor, so anything already carried would be
            // placed or swapped into the wrong slot.
            if (!handler.getCarried().isEmpty()) {
                return CyanMacroResult.failure("Cursor stack must be empty before running an inventory macro");
            }

            Optional<CyanMutableInventory> sourceInventory = context.inventory(from.scope());
            Optional<CyanMutableInventory> targetInventory = context.inventory(to.scope());
            if (sourceInventory.isEmpty()) {
                // A missing CONTAINER scope gets a dedicated hint, and any other scope is named in
                // the message.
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
            // Example with an empty target: a source of 64 and a maxCount of 10 give moved = 10.
            // Because 10 is less than 64, a single click is ruled out, so the target receives ten
            // right-clicks and the other 54 items go back to the source.
            if (targetStack.isEmpty()) {
                moved = Math.min(sourceStack.count(), maxCount);
                canUseSingleTargetClick = moved == sourceStack.count();
            } else {
                if (!targetStack.isExactStackableMatch(sourceStack)) {
                    return CyanMacroResult.failure("Target slot contains a different item");
                }
                // Example: a target holding 60 of 64 has room for 4. With a source of 10 and a
                // large maxCount, moved = 4, which equals min(10, 4), so one left-click is
                // allowed. With maxCount 2, moved = 2, which is not 4, so two right-clicks are
                // used instead.
                int room = targetStack.maxCount() - targetStack.count();
                if (room <= 0) {
                    return CyanMacroResult.failure("Target stack is full");
                }
                moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
                // A single left-click places as many items as the target can hold. It is used only
                // when maxCount is not what limits the transfer.
                canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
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

            // A left-click on the source picks up the whole stack onto the cursor.
            click(handler, sourceSlot.get(), 0);
            if (canUseSingleTargetClick) {
                click(handler, targetSlot.get(), 0);
            } else {
                // Right-click places one item per click; the remainder goes back to the source slot.
                for (int count = 0; count < moved; count++) {
                    click(handler, targetSlot.get(), 1);
                }
                click(handler, sourceSlot.get(), 0);
            }

            // After a single left-click onto a partly full target, the items that did not fit stay
            // on the cursor. This click puts them back in the source. For example, 6 of 10 items
            // are returned when the target had room for 4.
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }

            // The reported count is the one computed before clicking and is not read back from the
            // menu.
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
            if (targetStack.isEmpty() || canAccept(sourceStack, targetStack)) {
                return moveStack(context, from, to, Integer.MAX_VALUE);
            }
            // A left-click on an equal, full stack would not exchange the two stacks, so this case
            // fails instead of clicking.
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

            // The first click picks up the source stack. Clicking the target exchanges the cursor
            // with the target's contents, and clicking the source places the former target stack
            // there.
            click(handler, sourceSlot.get(), 0);
            click(handler, targetSlot.get(), 0);
            click(handler, sourceSlot.get(), 0);
            if (!handler.getCarried().isEmpty()) {
                click(handler, sourceSlot.get(), 0);
            }
            return CyanMacroResult.success("Swapped item(s)");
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

        @Override
        public CyanMacroResult sendChatMessage(String message) {
            // Success here means only that the message was handed to the connection, not that the
            // server accepted it.
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for chat macros");
            }
            client.player.connection.sendChat(message);
            return CyanMacroResult.success("Sent chat message");
        }

        @Override
        public CyanMacroResult runCommand(String command) {
            // The command text is passed to sendCommand as given.
            if (client.player == null || client.player.connection == null) {
                return CyanMacroResult.failure("Minecraft client is not ready for command macros");
            }
            client.player.connection.sendCommand(command);
            return CyanMacroResult.success("Ran command");
        }

        /**
         * This applies the same filter as currentContainer, but recomputes it from the menu passed
         * in, so CONTAINER indices resolve against the menu being clicked.
         */
        private List<Slot> currentContainerSlots(AbstractContainerMenu handler) {
            return handler.slots.stream()
                    .filter(slot -> slot.container != playerInventory)
                    .toList();
        }

        private Optional<Integer> menuSlot(
                AbstractContainerMenu handler,
                List<Slot> containerSlots,
                CyanSlotReference reference
        ) {
            return switch (reference.scope()) {
                // findSlot looks for the menu slot backed by the player inventory at this index.
                // The result is empty when the open menu shows no such slot, and the OptionalInt
                // is boxed into an Optional<Integer>.
                case PLAYER -> handler.findSlot(playerInventory, reference.index()).stream().boxed().findFirst();
                // A CONTAINER index is bounds-checked against the filtered list, then mapped with
                // indexOf to its absolute position in the menu's full slot list.
                case CONTAINER -> reference.index() >= 0 && reference.index() < containerSlots.size()
                        ? Optional.of(handler.slots.indexOf(containerSlots.get(reference.index())))
                        : Optional.empty();
            };
        }

        /**
         * With the pickup input, button 0 is a left-click and button 1 is a right-click.
         */
        private void click(AbstractContainerMenu handler, int slot, int button) {
            client.gameMode.handleContainerInput(handler.containerId, slot, button, ContainerInput.PICKUP, client.player);
        }

        private static boolean slotExists(CyanMutableInventory inventory, int slot) {
            return slot >= 0 && slot < inventory.size();
        }

        /**
         * A null stack is treated as empty, so later checks never need a null test.
         */
        private static CyanItemStack normalize(CyanItemStack stack) {
            return stack == null ? CyanItemStack.empty() : stack;
        }

        /**
         * This returns true for an empty target, or for a target holding the same stackable item
         * with at least one free place.
         */
        private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
            return targetStack.isEmpty()
                    || targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount();
        }
    }

    /**
     * Record equality compares only itemId and the components map by content, so stacks that
     * differ only in count share a key.
     */
    private record StackIdentity(String itemId, Map<String, String> components) {
        static StackIdentity of(CyanItemStack stack) {
            return new StackIdentity(stack.itemId(), stack.components());
        }
    }
}
