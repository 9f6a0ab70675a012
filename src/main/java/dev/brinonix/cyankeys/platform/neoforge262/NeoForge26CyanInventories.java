/*
 * Builds a macro context from the Minecraft client's current state. The context holds the player's
 * inventory, the open menu's non-player slots, the selected hotbar slot, and operation objects
 * that act on them. Reads go through adapters that turn ItemStacks into CyanItemStacks and keep
 * the originals, so writes can restore component data. Moves, swaps and drops are sent as
 * simulated container clicks through the client's game mode. Player actions are passed to a
 * reflection helper. Each adapter keeps the inventory or slot list it was given when
 * currentContext ran.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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
	 * Returns an empty context when there is no player. Otherwise the player inventory is always
	 * present, and the container is present only when currentContainer finds one. The two other
	 * inventories are left empty, and the selected hotbar slot is read once at this point.
	 */
	static CyanMacroContext currentContext(Minecraft client) {
		if (client.player == null) {
			return CyanMacroContext.empty();
		}

		Inventory playerInventory = client.player.getInventory();
		CyanMutableInventory player = new InventoryAdapter(playerInventory);
		// Each call builds new adapters, so the cache of seen stacks lives only as long as this
		// context.
		Optional<CyanMutableInventory> container = currentContainer(client, playerInventory).map(SlotInventoryAdapter::new);
		int selectedSlot = playerInventory.getSelectedSlot();
		return new CyanMacroContext(Optional.of(player), container, Optional.empty(), Optional.empty(), OptionalInt.of(selectedSlot))
				.withInventoryOperations(new MenuInventoryOperations(client, playerInventory))
				.withPlayerOperations(new PlayerOperations(client, playerInventory));
	}

	/**
	 * The player's own inventory menu is never treated as a container. In other menus, slots are
	 * kept only if they do not belong to the player inventory, in menu order. For a chest menu
	 * with 27 chest slots and 36 player slots, the result is the 27 chest slots, and CONTAINER
	 * index 0 is the first chest slot. If every slot belongs to the player, the result is empty.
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
	 * Keeps the client rather than the player, so client.player is read again on every call and
	 * not fixed when the context is built.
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
		public CyanMacroResult applyAnimation(
				CyanPlayerAnimation animation,
				CyanPlayerAnimationMode mode
		) {
			return CyanPlayerMacroReflection.applyAnimation(client.player, animation, mode);
		}
	}

	/**
	 * Converting to CyanItemStack keeps component data only as a string, which cannot be parsed
	 * back. Each seen stack is kept under its id and components so that writing a matching
	 * CyanItemStack back rebuilds the full original.
	 */
	private abstract static class StackConvertingInventory implements CyanMutableInventory {
		// Remembers the original stacks so their components survive the conversion back.
		private final Map<StackIdentity, ItemStack> observedStacks = new HashMap<>();

		/**
		 * Null and empty stacks both become the empty CyanItemStack. The components map is filled
		 * only when the stack has a component patch. So plain items of one id get equal maps and
		 * share a single cache entry.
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
			// putIfAbsent keeps the first stack seen for each identity. The stored copy does not
			// change when the live stack in the slot changes later.
			observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.copy());
			return cyanStack;
		}

		/**
		 * Example: a named stack of 5 is read, then written back with count 3. The lookup finds
		 * the cached copy, which keeps the name, and its count is set to 3. A stack never read
		 * through this adapter is rebuilt from its item id alone, with no components.
		 */
		final ItemStack toMinecraft(CyanItemStack stack) {
			CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
			if (normalized.isEmpty()) {
				return ItemStack.EMPTY;
			}

			// The key leaves out the count, so a stack written back with a different count than any
			// one seen still keeps its components.
			ItemStack observed = observedStacks.get(StackIdentity.of(normalized));
			ItemStack result = observed == null ? newStack(normalized) : observed.copy();
			result.setCount(normalized.count());
			return result;
		}

		private static ItemStack newStack(CyanItemStack stack) {
			Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(stack.itemId()));
			return new ItemStack(item, stack.count());
		}
	}

	/**
	 * Slot numbers are the container's own indexes. For the player inventory, these are the raw
	 * inventory indexes, not menu slot numbers.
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
			// setChanged runs after every write so the container is marked as modified.
			inventory.setChanged();
		}
	}

	/**
	 * Index i is the i-th non-player slot of the menu, in the order currentContainer returned
	 * them. The list is copied so later changes to the caller's list do not shift the indexes.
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

	private static final class MenuInventoryOperations implements CyanMacroInventoryOperations {
		private final Minecraft client;
		private final Inventory playerInventory;

		MenuInventoryOperations(Minecraft client, Inventory playerInventory) {
			this.client = client;
			this.playerInventory = playerInventory;
		}

		/**
		 * The steps run in this order: cheap checks, then context lookups, then item checks
		 * against the snapshot adapters, then mapping to live menu slot numbers, then clicks.
		 * Every failure and skip returns before the first click, so nothing in the menu changes.
		 */
		@Override
		public CyanMacroResult moveStack(
				CyanMacroContext context,
				CyanSlotReference from,
				CyanSlotReference to,
				int maxCount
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
			// The first click picks the source stack up onto the cursor. An item already held
			// would be swapped or merged into the source instead.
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
			// Example: the source holds 40 and the target is empty. With maxCount 16, moved is 16,
			// so the target takes 16 single right clicks and the remaining 24 go back to the
			// source. With maxCount 64, moved is 40 and one left click places the whole stack.
			if (targetStack.isEmpty()) {
				moved = Math.min(sourceStack.count(), maxCount);
				canUseSingleTargetClick = moved == sourceStack.count();
			} else if (targetStack.isExactStackableMatch(sourceStack)) {
				// Example: the target holds 50 of a 64 maximum and the source holds 40. Room is
				// 14, and moved is 14 for any maxCount of 14 or more. That equals min(40, 14), so
				// a single left click merges 14 and the cursor keeps 26.
				int room = targetStack.maxCount() - targetStack.count();
				if (room <= 0) {
					return CyanMacroResult.failure("Target stack is full");
				}
				moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
				canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
			} else {
				return CyanMacroResult.failure("Target slot contains a different item");
			}

			// Computed with the same filter as the context's container adapter, so CONTAINER
			// indexes match as long as the open menu has not changed since the context was built.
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
				// Right clicks place one item each, then the rest goes back to the source.
				for (int count = 0; count < moved; count++) {
					click(handler, targetSlot.get(), 1);
				}
				click(handler, sourceSlot.get(), 0);
			}
			// Puts back any items still on the cursor, such as the 26 left over from a partial
			// merge.
			if (!handler.getCarried().isEmpty()) {
				click(handler, sourceSlot.get(), 0);
			}

			// The count reported is the planned amount worked out above, not one read back from
			// the menu after the clicks.
			return CyanMacroResult.success((targetStack.isEmpty() ? "Moved " : "Merged ") + moved + " item(s)");
		}

		/**
		 * Repeats the same checks as moveStack before deciding how to act, so a bad reference
		 * fails before any click is sent.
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

			// An empty target, or a matching target with room, becomes a move with no count limit.
			// A partly full target therefore takes only what fits, and the rest stays in the
			// source.
			if (targetStack.isEmpty() || canAccept(sourceStack, targetStack)) {
				return moveStack(context, from, to, Integer.MAX_VALUE);
			}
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

			// The first click picks up the source. The second swaps the cursor with the target's
			// different item. The third places that item in the now empty source slot.
			click(handler, sourceSlot.get(), 0);
			click(handler, targetSlot.get(), 0);
			click(handler, sourceSlot.get(), 0);
			if (!handler.getCarried().isEmpty()) {
				click(handler, sourceSlot.get(), 0);
			}

			return CyanMacroResult.success("Swapped item(s)");
		}

		/**
		 * Needs only a source reference. Like the other operations, it refuses to run while the
		 * cursor holds an item.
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

			CyanItemStack sourceStack = normalize(sourceInventory.get().stackAt(from.index()));
			if (sourceStack.isEmpty()) {
				return CyanMacroResult.skipped("Source slot is empty");
			}

			List<Slot> containerSlots = currentContainerSlots(handler);
			Optional<Integer> sourceSlot = menuSlot(handler, containerSlots, from);
			if (sourceSlot.isEmpty()) {
				return CyanMacroResult.failure("Source slot is not available in the current screen handler");
			}

			// Sends a single THROW input on the mapped menu slot with button 1. The success
			// message gives the scope index, not the menu slot number.
			client.gameMode.handleContainerInput(handler.containerId, sourceSlot.get(), 1, ContainerInput.THROW, client.player);
			return CyanMacroResult.success("Dropped item from slot " + from.index());
		}

		@Override
		public CyanMacroResult sendChatMessage(String message) {
			if (client.player == null || client.player.connection == null) {
				return CyanMacroResult.failure("Minecraft client is not ready for chat macros");
			}

			// The message is sent exactly as given. Only a missing player or connection is
			// checked.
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
		 * Uses the same filter as currentContainer, so the same menu gives the same order and the
		 * same CONTAINER indexes.
		 */
		private List<Slot> currentContainerSlots(AbstractContainerMenu handler) {
			return handler.slots.stream()
					.filter(slot -> slot.container != playerInventory)
					.toList();
		}

		/**
		 * PLAYER references go through findSlot, which returns a menu slot number only when the
		 * open menu shows that inventory index. CONTAINER references are bounds-checked and then
		 * turned into the slot's position in handler.slots. Example: in a 27-slot chest, CONTAINER
		 * 5 maps to the menu slot holding the sixth chest slot.
		 */
		private Optional<Integer> menuSlot(
				AbstractContainerMenu handler,
				List<Slot> containerSlots,
				CyanSlotReference reference
		) {
			return switch (reference.scope()) {
				case PLAYER -> handler.findSlot(playerInventory, reference.index()).stream().boxed().findFirst();
				case CONTAINER -> reference.index() >= 0 && reference.index() < containerSlots.size()
						? Optional.of(handler.slots.indexOf(containerSlots.get(reference.index())))
						: Optional.empty();
			};
		}

		/**
		 * With PICKUP, button 0 is a left click that moves a whole stack, and button 1 is a right
		 * click. moveStack relies on the right click to place one carried item at a time.
		 */
		private void click(AbstractContainerMenu handler, int slot, int button) {
			client.gameMode.handleContainerInput(handler.containerId, slot, button, ContainerInput.PICKUP, client.player);
		}

		/**
		 * Negative indexes and indexes at or beyond size() both count as missing.
		 */
		private static boolean slotExists(CyanMutableInventory inventory, int slot) {
			return slot >= 0 && slot < inventory.size();
		}

		private static CyanItemStack normalize(CyanItemStack stack) {
			return stack == null ? CyanItemStack.empty() : stack;
		}

		/**
		 * Accepts only an empty target, or a matching target below its max count. A full matching
		 * stack is left for the caller to report.
		 */
		private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
			return targetStack.isEmpty()
					|| (targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount());
		}
	}

	/**
	 * Record equality compares the item id and the component map by content, so one id with
	 * different component strings gives separate cache entries.
	 */
	private record StackIdentity(
        String itemId,
        Map<String, String> components
) {
		static StackIdentity of(CyanItemStack stack) {
			// Count is left out of the identity so stacks differing only in count share one entry.
			return new StackIdentity(stack.itemId(), stack.components());
		}
	}
}
