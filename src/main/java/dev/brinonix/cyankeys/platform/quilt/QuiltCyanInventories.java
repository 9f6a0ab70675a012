/*
 * Builds a CyanMacroContext from the client's current state and backs it with adapters that turn
 * macro requests into game calls. currentContext wraps playerInventory in one adapter. When a
 * non-player screen handler is open, it wraps that handler's non-player slots in a second adapter.
 * Both adapters translate stacks in each direction. It then attaches
 * ScreenHandlerInventoryOperations and PlayerOperations, both built over the same client and
 * playerInventory. The inventory operations read stacks through the context's adapters to validate
 * a request, then act through slot clicks on the live handler, so the context's slot indices and
 * the handler's slot list must describe the same screen.
 */
package dev.brinonix.cyankeys.platform.quilt;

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

import net.minecraft.class_310;

public final class QuiltCyanInventories {
  private QuiltCyanInventories() {}

  /**
   * Returns CyanMacroContext.empty() when client.field_1724 is null. Otherwise the context holds
   * the player adapter, the container adapter only when currentContainer found slots, two empty
   * optionals, and the slot index from method_67532. Each call builds fresh adapters, so every
   * context starts with empty stack caches.
   */
  public static CyanMacroContext currentContext(class_310 client) {
    if (client.field_1724 == null) {
      return CyanMacroContext.empty();
    }

    net.minecraft.class_1661 playerInventory = client.field_1724.method_31548();
    CyanMutableInventory player = new InventoryAdapter(playerInventory);
    Optional<CyanMutableInventory> container = currentContainer(client, playerInventory)
        .map(SlotInventoryAdapter::new);
    int selectedSlot = playerInventory.method_67532();

    return new CyanMacroContext(
        Optional.of(player),
        container,
        Optional.empty(),
        Optional.empty(),
        OptionalInt.of(selectedSlot)
    ).withInventoryOperations(new ScreenHandlerInventoryOperations(client, playerInventory))
      .withPlayerOperations(new PlayerOperations(client, playerInventory));
  }

      /**
       * Callers must have checked client.field_1724 for null, since it is dereferenced here
       * without a check. Returns empty when field_7512 is null or is the same object as
       * field_7498, and also when every slot belongs to playerInventory. Otherwise it returns the
       * remaining slots in the handler's own order, so container index 0 is the first non-player
       * slot.
       */
      private static Optional<java.util.List<net.minecraft.class_1735>> currentContainer(
        class_310 client,
        net.minecraft.class_1661 playerInventory
      ) {
        var handler = client.field_1724.field_7512;
        if (handler == null || handler == client.field_1724.field_7498) {
      return Optional.empty();
    }
        java.util.List<net.minecraft.class_1735> slots = handler.field_7761.stream()
            .filter(slot -> slot.field_7871 != playerInventory)
            .toList();
    return slots.isEmpty() ? Optional.empty() : Optional.of(slots);
  }

  /**
   * Forwards each action to CyanPlayerMacroReflection, reading client.field_1724 at call time
   * instead of storing it.
   */
  private static final class PlayerOperations implements CyanMacroPlayerOperations {
    private final class_310 client;
    private final net.minecraft.class_1661 playerInventory;

    PlayerOperations(class_310 client, net.minecraft.class_1661 playerInventory) {
      this.client = client;
      this.playerInventory = playerInventory;
    }

    @Override
    public CyanMacroResult setPlayerOptions(CyanPlayerOptions options) {
      return CyanPlayerMacroReflection.setPlayerOptions(client, options);
    }

    @Override
    public CyanMacroResult swingHand(CyanPlayerHand hand) {
      return CyanPlayerMacroReflection.swingHand(client.field_1724, hand);
    }

    @Override
    public CyanMacroResult selectHotbarSlot(int slot) {
      return CyanPlayerMacroReflection.selectHotbarSlot(playerInventory, slot);
    }

    @Override
    public CyanMacroResult applyAnimation(CyanPlayerAnimation animation, CyanPlayerAnimationMode mode) {
      return CyanPlayerMacroReflection.applyAnimation(client.field_1724, animation, mode);
    }
  }

  /**
   * Stack translation shared by both adapters. observedStacks remembers, per StackIdentity, the
   * method_7972 result for the first game stack seen through this adapter, so toMinecraft can
   * rebuild a stack with its component data rather than only item and count.
   */
  private abstract static class StackConvertingInventory implements CyanMutableInventory {
    private final Map<StackIdentity, net.minecraft.class_1799> observedStacks = new HashMap<>();

    final CyanItemStack toCyan(net.minecraft.class_1799 stack) {
      if (stack == null || stack.method_7960()) {
        return CyanItemStack.empty();
      }

      // The item id is the field_41178 key of the stack's item. Components become one string
      // entry, or an empty map when method_57848 is true, so two stacks share an identity only if
      // those strings are equal.
      String itemId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).toString();
      Map<String, String> components = stack.method_57380().method_57848()
          ? Map.of()
          : Map.of("components", stack.method_57380().toString());
      CyanItemStack cyanStack = new CyanItemStack(itemId, stack.method_7947(), stack.method_7914(), components);
      // putIfAbsent keeps the first stack seen for an identity; later stacks with the same id, max
      // count and component string never replace it. Entries are never removed, so the map grows
      // for the adapter's lifetime.
      observedStacks.putIfAbsent(StackIdentity.of(cyanStack), stack.method_7972());
      return cyanStack;
    }

    /**
     * Null and empty Cyan stacks both map to field_8037. Example: a stack read earlier as item X
     * with components C, then written back with count 3, returns as the remembered stack with its
     * count set to 3. An identity never read here goes through newStack and carries only item and
     * count.
     */
    final net.minecraft.class_1799 toMinecraft(CyanItemStack stack) {
      CyanItemStack normalized = stack == null ? CyanItemStack.empty() : stack;
      if (normalized.isEmpty()) {
        return net.minecraft.class_1799.field_8037;
      }

      net.minecraft.class_1799 observed = observedStacks.get(StackIdentity.of(normalized));
      net.minecraft.class_1799 result = observed == null ? newStack(normalized) : observed.method_7972();
      result.method_7939(normalized.count());
      return result;
    }

    /**
     * Resolves the item in field_41178 from itemId parsed by class_2960.method_60654.
     */
    private static net.minecraft.class_1799 newStack(CyanItemStack stack) {
      net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178
          .method_63535(net.minecraft.class_2960.method_60654(stack.itemId()));
      return new net.minecraft.class_1799(item, stack.count());
    }
  }

  /**
   * Key for observedStacks. It leaves out the count, so stacks of one kind but different sizes
   * share an entry; record equality compares the components map by value.
   */
  private record StackIdentity(String itemId, int maxCount, Map<String, String> components) {
    static StackIdentity of(CyanItemStack stack) {
      return new StackIdentity(stack.itemId(), stack.maxCount(), stack.components());
    }
  }

  /**
   * Cyan slot indices map straight to the wrapped class_1263's own indices.
   */
  private static final class InventoryAdapter extends StackConvertingInventory {
    private final net.minecraft.class_1263 inventory;

    InventoryAdapter(net.minecraft.class_1263 inventory) {
      this.inventory = inventory;
    }

    @Override
    public int size() {
      return inventory.method_5439();
    }

    @Override
    public CyanItemStack stackAt(int slot) {
      return toCyan(inventory.method_5438(slot));
    }

    @Override
    public void setStack(int slot, CyanItemStack stack) {
      inventory.method_5447(slot, toMinecraft(stack));
      inventory.method_5431();
    }
  }

  /**
   * Index i is the i-th slot of the list given at construction, the same filtering that screenSlot
   * uses to resolve CONTAINER indices. List.copyOf takes a snapshot, so later changes to the
   * handler's slot list are not seen here.
   */
  private static final class SlotInventoryAdapter extends StackConvertingInventory {
    private final List<net.minecraft.class_1735> slots;

    SlotInventoryAdapter(List<net.minecraft.class_1735> slots) {
      this.slots = List.copyOf(slots);
    }

    @Override
    public int size() {
      return slots.size();
    }

    @Override
    public CyanItemStack stackAt(int slot) {
      return toCyan(slots.get(slot).method_7677());
    }

    @Override
    public void setStack(int slot, CyanItemStack stack) {
      net.minecraft.class_1735 target = slots.get(slot);
      // Writes through the slot with method_7673, then calls method_7668 on the same slot.
      target.method_7673(toMinecraft(stack));
      target.method_7668();
    }
  }

  /**
   * Moves, swaps and drops stacks by issuing slot clicks through client.field_1761 on the open
   * handler, after validating each request against the context's adapters; chat and commands go
   * through field_3944. Each inventory operation finishes all of its checks before its first
   * click, so a failure return leaves the screen unchanged.
   */
  @SuppressWarnings("deprecation")
  private static final class ScreenHandlerInventoryOperations implements CyanMacroInventoryOperations {
    private final class_310 client;
    private final net.minecraft.class_1661 playerInventory;

    ScreenHandlerInventoryOperations(class_310 client, net.minecraft.class_1661 playerInventory) {
      this.client = client;
      this.playerInventory = playerInventory;
    }

    /**
     * Checks run in this order: identical references, client readiness, an empty cursor
     * (method_34255), both inventories present, both indices in range, a non-empty source, target
     * compatibility, and last, both screen slots resolvable. maxCount caps how many items are
     * moved.
     */
    @Override
    public CyanMacroResult moveStack(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to, int maxCount) {
      if (from.equals(to)) {
        return CyanMacroResult.skipped("Source and target slots are the same");
      }
      if (client.field_1724 == null || client.field_1761 == null) {
        return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
      }

      var handler = client.field_1724.field_7512;
      if (handler == null) {
        return CyanMacroResult.failure("No active screen handler is available");
      }
      if (!handler.method_34255().method_7960()) {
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
      // Example with an empty target and a source of 20: maxCount 64 gives moved 20 and a single
      // target click. maxCount 5 gives moved 5, so the per-item path below is used.
      if (targetStack.isEmpty()) {
        moved = Math.min(sourceStack.count(), maxCount);
            canUseSingleTargetClick = moved == sourceStack.count();
      } else if (!targetStack.isExactStackableMatch(sourceStack)) {
        return CyanMacroResult.failure("Target slot contains a different item");
      } else {
        // Example: the target holds 60 of max 64, the source holds 10, and maxCount is unlimited.
        // room is 4 and moved is 4; since 4 equals min(10, 4), a single button-0 target click is
        // chosen.
        int room = targetStack.maxCount() - targetStack.count();
        if (room <= 0) {
          return CyanMacroResult.failure("Target stack is full");
        }
        moved = Math.min(Math.min(sourceStack.count(), maxCount), room);
            canUseSingleTargetClick = moved == Math.min(sourceStack.count(), room);
      }

          // Screen slots are resolved only after the stack checks pass, from the handler as it is
          // at this moment.
          java.util.List<net.minecraft.class_1735> containerSlots = currentContainerSlots(handler);
      Optional<Integer> sourceSlot = screenSlot(handler, containerSlots, from);
      Optional<Integer> targetSlot = screenSlot(handler, containerSlots, to);
      if (sourceSlot.isEmpty()) {
        return CyanMacroResult.failure("Source slot is not available in the current screen handler");
      }
      if (targetSlot.isEmpty()) {
        return CyanMacroResult.failure("Target slot is not available in the current screen handler");
      }

      // Button 0 on the source comes first. Then comes either button 0 on the target, or one
      // button-1 target click per item in moved followed by button 0 back on the source.
      click(handler, sourceSlot.get(), 0);
          if (canUseSingleTargetClick) {
            click(handler, targetSlot.get(), 0);
          } else {
            for (int count = 0; count < moved; count++) {
              click(handler, targetSlot.get(), 1);
            }
            click(handler, sourceSlot.get(), 0);
          }
      // If the cursor still holds anything, one more button-0 click goes to the source, since
      // every operation here refuses to start with a non-empty cursor.
      if (!handler.method_34255().method_7960()) {
        click(handler, sourceSlot.get(), 0);
      }
          return CyanMacroResult.success((targetStack.isEmpty() ? "Moved " : "Merged ") + moved + " item(s)");
    }

    /**
     * A non-empty target that canAccept rejects fails if it holds the same item, since that means
     * it is full. A different item is exchanged with three button-0 clicks: source, target,
     * source. An empty target, or the same item with room, is handed to moveStack with no cap;
     * moveStack repeats the checks and moves or merges instead of exchanging.
     */
    @Override
    public CyanMacroResult swapStacks(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to) {
      if (from.equals(to)) {
        return CyanMacroResult.skipped("Source and target slots are the same");
      }
      if (client.field_1724 == null || client.field_1761 == null) {
        return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
      }

      var handler = client.field_1724.field_7512;
      if (handler == null) {
        return CyanMacroResult.failure("No active screen handler is available");
      }
      if (!handler.method_34255().method_7960()) {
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
      if (!targetStack.isEmpty() && !canAccept(sourceStack, targetStack)) {
        if (targetStack.isExactStackableMatch(sourceStack)) {
          return CyanMacroResult.failure("Target stack is full");
        }

        java.util.List<net.minecraft.class_1735> containerSlots = currentContainerSlots(handler);
        Optional<Integer> sourceSlot = screenSlot(handler, containerSlots, from);
        Optional<Integer> targetSlot = screenSlot(handler, containerSlots, to);
        if (sourceSlot.isEmpty()) {
          return CyanMacroResult.failure("Source slot is not available in the current screen handler");
        }
        if (targetSlot.isEmpty()) {
          return CyanMacroResult.failure("Target slot is not available in the current screen handler");
        }

        click(handler, sourceSlot.get(), 0);
        click(handler, targetSlot.get(), 0);
        click(handler, sourceSlot.get(), 0);
        // A fourth source click runs only if the cursor is still not empty after the exchange.
        if (!handler.method_34255().method_7960()) {
          click(handler, sourceSlot.get(), 0);
        }
        return CyanMacroResult.success("Swapped item(s)");
      }

      return moveStack(context, from, to, Integer.MAX_VALUE);
    }

    /**
     * Needs only the source reference. After the readiness, cursor, range and emptiness checks, it
     * sends one method_2906 call with button 1 and action field_7795, not the field_7790 that
     * click uses. The message reports the Cyan index, not the screen slot.
     */
    @Override
    public CyanMacroResult dropStack(CyanMacroContext context, CyanSlotReference from) {
      if (client.field_1724 == null || client.field_1761 == null) {
        return CyanMacroResult.failure("Minecraft client is not ready for inventory macros");
      }

      var handler = client.field_1724.field_7512;
      if (handler == null) {
        return CyanMacroResult.failure("No active screen handler is available");
      }
      if (!handler.method_34255().method_7960()) {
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

      java.util.List<net.minecraft.class_1735> containerSlots = currentContainerSlots(handler);
      Optional<Integer> sourceSlot = screenSlot(handler, containerSlots, from);
      if (sourceSlot.isEmpty()) {
        return CyanMacroResult.failure("Source slot is not available in the current screen handler");
      }

      client.field_1761.method_2906(handler.field_7763, sourceSlot.get(), 1,
          net.minecraft.class_1713.field_7795, client.field_1724);
      return CyanMacroResult.success("Dropped item from slot " + from.index());
    }

    /**
     * Chat and command both require field_1724 and its field_3944 to be non-null, and pass the
     * string on as given.
     */
    @Override
    public CyanMacroResult sendChatMessage(String message) {
      if (client.field_1724 == null || client.field_1724.field_3944 == null) {
        return CyanMacroResult.failure("Minecraft client is not ready for chat macros");
      }
      client.field_1724.field_3944.method_45729(message);
      return CyanMacroResult.success("Sent chat message");
    }

    @Override
    public CyanMacroResult runCommand(String command) {
      if (client.field_1724 == null || client.field_1724.field_3944 == null) {
        return CyanMacroResult.failure("Minecraft client is not ready for command macros");
      }
      client.field_1724.field_3944.method_45730(command);
      return CyanMacroResult.success("Ran command");
    }

    /**
     * Uses the same filter as currentContainer, run again on the handler at call time, so
     * CONTAINER indices count the same non-player slots in the same order.
     */
    private java.util.List<net.minecraft.class_1735> currentContainerSlots(
        net.minecraft.class_1703 handler
    ) {
      return handler.field_7761.stream()
          .filter(slot -> slot.field_7871 != playerInventory)
          .toList();
    }

    /**
     * PLAYER references go through method_37418 with playerInventory and take its value if one is
     * present. CONTAINER references are bounds-checked against containerSlots and yield that
     * slot's field_7874.
     */
    private Optional<Integer> screenSlot(
        net.minecraft.class_1703 handler,
        List<net.minecraft.class_1735> containerSlots,
        CyanSlotReference reference
    ) {
      return switch (reference.scope()) {
        case PLAYER -> handler.method_37418(playerInventory, reference.index())
            .stream()
            .boxed()
            .findFirst();
        case CONTAINER -> reference.index() >= 0 && reference.index() < containerSlots.size()
            ? Optional.of(containerSlots.get(reference.index()).field_7874)
            : Optional.empty();
      };
    }

    /**
     * Every click passes handler.field_7763, the given button and action field_7790, with
     * client.field_1761 sending it.
     */
    private void click(net.minecraft.class_1703 handler, int slot, int button) {
      client.field_1761.method_2906(handler.field_7763, slot, button,
          net.minecraft.class_1713.field_7790, client.field_1724);
    }

    private static boolean slotExists(CyanMutableInventory inventory, int slot) {
      return slot >= 0 && slot < inventory.size();
    }

    private static CyanItemStack normalize(CyanItemStack stack) {
      return stack == null ? CyanItemStack.empty() : stack;
    }

    /**
     * True for an empty target, or for one holding the exact stackable item below its maxCount;
     * for example 63 of 64 accepts and 64 of 64 does not.
     */
    private static boolean canAccept(CyanItemStack sourceStack, CyanItemStack targetStack) {
      return targetStack.isEmpty()
          || targetStack.isExactStackableMatch(sourceStack) && targetStack.count() < targetStack.maxCount();
    }
  }
}
