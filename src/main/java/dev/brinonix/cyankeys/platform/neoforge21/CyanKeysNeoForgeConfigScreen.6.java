/*
 * Implements the in-game editor for macro keybindings: picking a binding, editing its steps,
 * trigger and key, choosing item and slot targets, and drawing a randomly rotated tiled
 * background. Each binding's steps are edited in an EditorDraft kept per binding id. commitDraft
 * turns a draft into macro actions and replaces the binding in a copied settings list. setSettings
 * then both installs those settings on the mod and saves them, so every edit is persisted at once.
 * Before each user-visible change the whole settings object is pushed onto the undo stack. Most
 * mutators finish by calling init() so the screen reflects the new state.
 */
package dev.brinonix.cyankeys.platform.neoforge21;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.CyanKeysSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Texture drawn, rotated per tile, as the 32x32 background tile by drawOrientedTile.
     */
    private static final ResourceLocation CYAN_CONCRETE_POWDER = ResourceLocation.withDefaultNamespace("textures/block/cyan_concrete_powder.png");

    private final CyanKeysMod mod;
    /**
     * Catalog of action, trigger and container types, built from the defaults plus this platform's
     * container types; step and trigger indices in drafts index into its lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge21CyanContainerTypes.build());
    /**
     * Working copies of bindings, keyed by binding id and created lazily by ensureDraft; cleared
     * on undo and redo because they would no longer match the restored settings.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Snapshots of whole settings taken before each change, newest last, capped at 64 by pushUndo;
     * redoStack holds snapshots popped by undo and is emptied by any new change.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * May go stale after bindings shrink; selectedBinding clamps it and writes the clamped value
     * back before use.
     */
    private int selectedBindingIndex;
    /**
     * NONE means no hold-to-delete is running; with deleteHoldIndex and deleteHoldStartedMs it
     * records what is being held and since when.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * Start time in milliseconds of the current hold, or -1 when none is running; a one-second
     * hold flips anvilEggUnlocked.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Set once a rename has pushed an undo entry, so later renames add no further entries while it
     * stays set and share that one.
     */
    private boolean nameEditUndoPushed;

    /**
     * Draws one 32x32 tile at (x, y) rotated by a multiple of 90 degrees about its centre:
     * translate to the centre, rotate, translate back, then draw at the local origin. The push/pop
     * pair keeps the rotation from leaking into later drawing.
     */
    private void drawOrientedTile(NeoForge21DrawContext context, int x, int y) {
        PoseStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushPose();
        matrices.translate(x + 16.0F, y + 16.0F, 0.0F);
        matrices.mulPose(Axis.ZP.rotation((float) (orientation * Math.PI / 2.0)));
        matrices.translate(-16.0F, -16.0F, 0.0F);
        context.drawTexture(CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popPose();
    }

    /**
     * Derives a stable orientation from the tile's grid cell, so a tile keeps its rotation across
     * frames and repaints. Pixels are first reduced to cells, e.g. (70, 40) falls in cell (2, 1),
     * and the whole cell shares one result. The integer mixing then scatters neighbouring cells,
     * and the low two bits give 0 to 3 quarter turns.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = (tileX * 0x1F1F1F1F) ^ (tileY * 0x5F356495) ^ 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    private void beginDelete(DeleteTarget target, int index) {
        this.deleteHoldTarget = target;
        this.deleteHoldIndex = index;
        this.deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Polled while a delete hold runs; nothing happens until deleteProgress reaches 1.0, i.e. one
     * full second of holding.
     */
    private void updateDeleteHold() {
        if (this.deleteHoldTarget == DeleteTarget.NONE || this.deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0) {
            return;
        }
        // Snapshot before deleting so the deletion can be undone.
        pushUndo();
        if (this.deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(this.deleteHoldIndex);
        } else if (this.deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(this.deleteHoldIndex);
        }
        // Clearing the hold stops the same delete from firing again on the next poll.
        this.deleteHoldTarget = DeleteTarget.NONE;
        this.deleteHoldIndex = -1;
        init();
    }

    /**
     * Fraction of the one-second hold elapsed, capped at 1.0; e.g. 500 ms after beginDelete it
     * returns 0.5. It returns 0.0 when no hold is active.
     */
    private double deleteProgress() {
        if (this.deleteHoldTarget == DeleteTarget.NONE || this.deleteHoldIndex < 0) {
            return 0.0;
        }
        return Math.min(1.0, (System.currentTimeMillis() - this.deleteHoldStartedMs) / 1_000.0);
    }

    /**
     * Each one-second hold toggles the flag once and resets the start to -1, so keeping the hold
     * going longer does not toggle it again.
     */
    private void updateAnvilEggHold() {
        if (this.anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - this.anvilEggHoldStart) / 1_000.0;
        if (progress >= 1.0) {
            this.anvilEggUnlocked = !this.anvilEggUnlocked;
            this.anvilEggHoldStart = -1L;
        }
    }

    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    /**
     * Works on a copy of the bindings because settings are replaced, not edited in place; an
     * out-of-range index is silently ignored. Callers that want undo must push it themselves.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(this.mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind". A rename to the current title changes
     * nothing and pushes no undo entry. The macro is rebuilt with the new title while keeping its
     * own id and actions.
     */
    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!this.nameEditUndoPushed) {
            pushUndo();
            this.nameEditUndoPushed = true;
        }
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                normalizedTitle,
                binding.key(),
                binding.triggerKind(),
                binding.repeatCount(),
                macro,
                binding.enabled()
        ));
    }

    /**
     * direction is added to index, so -1 moves a binding up and +1 down; e.g. index 2 with -1
     * removes it and reinserts it at 1. The move is dropped if either position is out of range,
     * and the selection follows the moved binding.
     */
    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        int target = index + direction;
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(this.mod.settings().withBindings(bindings));
        this.selectedBindingIndex = target;
        init();
    }

    /**
     * Drops the binding's draft too, so a later binding reusing the id cannot pick up stale steps.
     * Selection is clamped into the shorter list, e.g. deleting the last of three with index 2
     * selected leaves index 1; an emptied list gives 0.
     */
    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        this.drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(this.mod.settings().withBindings(bindings));
        // No undo push here; updateDeleteHold pushes one before calling this.
        this.selectedBindingIndex = Math.max(0, Math.min(this.selectedBindingIndex, bindings.size() - 1));
    }

    /**
     * Same index-plus-direction rule as moveBinding, applied to the draft's steps; the moved step
     * stays selected and the draft is committed at once.
     */
    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        if (index < 0 || target < 0 || index >= draft.steps.size() || target >= draft.steps.size()) {
            return;
        }
        pushUndo();
        EditorStep step = draft.steps.remove(index);
        draft.steps.add(target, step);
        draft.selectedStepIndex = target;
        commitDraft(draft);
        init();
    }

    private void removeStep(EditorDraft draft, int index) {
        if (index < 0 || index >= draft.steps.size()) {
            return;
        }
        pushUndo();
        deleteStep(index);
        init();
    }

    /**
     * Always works on the currently selected binding's draft. After removal the step selection is
     * clamped to the new last index, which is -1 once no steps remain.
     */
    private void deleteStep(int index) {
        EditorDraft draft = selectedDraft();
        if (draft == null || index < 0 || index >= draft.steps.size()) {
            return;
        }
        draft.steps.remove(index);
        draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
        commitDraft(draft);
    }

    /**
     * Returns null when there are no bindings; otherwise clamps the stored index first, so callers
     * can use selectedBindingIndex afterwards without checking it.
     */
    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = this.mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        this.selectedBindingIndex = clamp(this.selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(this.selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // Builds a draft from the binding only on first access; later calls return the same draft,
        // so unsaved edits survive until the entry is removed.
        return this.drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, this.catalog));
    }

    /**
     * Ids start at list size plus one and count up until unused, e.g. with two bindings it tries
     * custom_3, then custom_4 if taken, and the title uses the same number. The new binding has an
     * unknown key, "click" trigger, repeat count 1, no actions and is enabled.
     */
    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(this.mod.settings().bindings());
        int index = bindings.size() + 1;
        String id = "custom_" + index;
        while (containsBindingId(bindings, id)) {
            index++;
            id = "custom_" + index;
        }
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        pushUndo();
        bindings.add(binding);
        setSettings(this.mod.settings().withBindings(bindings));
        this.selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Replaces only the key; id, title, trigger, repeat count, macro and enabled flag carry over
     * from the current binding.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        pushUndo();
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                newKey,
                binding.triggerKind(),
                binding.repeatCount(),
                binding.macro(),
                binding.enabled()
        ));
    }


    /**
     * Maps a GLFW key code to a Minecraft key name. Listed codes get fixed names. Letter codes
     * become lowercase, e.g. 65 gives "key.keyboard.a", and digits keep their character. Any other
     * code is appended as a number.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case 256 -> "key.keyboard.escape";
            case 257 -> "key.keyboard.enter";
            case 259 -> "key.keyboard.backspace";
            case 258 -> "key.keyboard.tab";
            case 32 -> "key.keyboard.space";
            case 96 -> "key.keyboard.grave.accent";
            case 265 -> "key.keyboard.up";
            case 264 -> "key.keyboard.down";
            case 263 -> "key.keyboard.left";
            case 262 -> "key.keyboard.right";
            case 290 -> "key.keyboard.f1";
            case 291 -> "key.keyboard.f2";
            case 292 -> "key.keyboard.f3";
            case 293 -> "key.keyboard.f4";
            case 294 -> "key.keyboard.f5";
            case 295 -> "key.keyboard.f6";
            case 296 -> "key.keyboard.f7";
            case 297 -> "key.keyboard.f8";
            case 298 -> "key.keyboard.f9";
            case 299 -> "key.keyboard.f10";
            case 300 -> "key.keyboard.f11";
            case 301 -> "key.keyboard.f12";
            case 340 -> "key.keyboard.left.shift";
            case 341 -> "key.keyboard.left.control";
            case 342 -> "key.keyboard.left.alt";
            case 344 -> "key.keyboard.right.shift";
            case 345 -> "key.keyboard.right.control";
            case 346 -> "key.keyboard.right.alt";
            default -> glfwKey >= 'A' && glfwKey <= 'Z' ? "key.keyboard." + (char) ('a' + (glfwKey - 'A'))
                    : glfwKey >= '0' && glfwKey <= '9' ? "key.keyboard." + (char) ('0' + (glfwKey - '0'))
                    : "key.keyboard." + glfwKey;
        };
    }

    /**
     * Steps whose conversion yields an empty Optional are dropped from the macro rather than
     * failing the commit. The macro takes the binding's id and title. A trigger index outside the
     * catalog keeps the binding's existing trigger kind. The repeat count comes from the draft,
     * while key, title and enabled flag stay as they were.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(this.catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < this.catalog.triggerTypes().size()
                ? this.catalog.triggerTypes().get(draft.triggerIndex).id()
                : binding.triggerKind();
        replaceBindingWithoutUndo(this.selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                binding.key(),
                triggerKind,
                draft.repeatCount,
                macro,
                binding.enabled()
        ));
    }

    /**
     * Stores the current settings object itself, not a copy; this works because every change
     * installs a new settings object through withBindings. Past 64 entries the oldest is dropped,
     * and redo history is discarded because it no longer follows from the new state.
     */
    private void pushUndo() {
        this.undoStack.add(this.mod.settings());
        if (this.undoStack.size() > 64) {
            this.undoStack.remove(0);
        }
        this.redoStack.clear();
    }

    /**
     * Moves the current settings to the redo stack, restores the newest snapshot and clamps the
     * selection into the restored list; redo below mirrors this in the other direction.
     */
    private void undo() {
        if (this.undoStack.isEmpty()) {
            return;
        }
        this.redoStack.add(this.mod.settings());
        CyanKeysSettings previous = this.undoStack.remove(this.undoStack.size() - 1);
        setSettings(previous);
        this.drafts.clear();
        this.selectedBindingIndex = Math.min(this.selectedBindingIndex, Math.max(0, this.mod.settings().bindings().size() - 1));
        init();
    }

    private void redo() {
        if (this.redoStack.isEmpty()) {
            return;
        }
        this.undoStack.add(this.mod.settings());
        CyanKeysSettings next = this.redoStack.remove(this.redoStack.size() - 1);
        setSettings(next);
        this.drafts.clear();
        this.selectedBindingIndex = Math.min(this.selectedBindingIndex, Math.max(0, this.mod.settings().bindings().size() - 1));
        init();
    }

    private void setSettings(CyanKeysSettings settings) {
        this.mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Matches the query as a case-insensitive substring of the full registry id, such as
     * "minecraft:stone", so "stone" also finds namespaced ids. A null or blank query returns every
     * item whose default stack is not empty.
     */
    private List<ItemStack> filteredItems(String query) {
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) {
                continue;
            }
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!normalized.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(normalized)) {
                continue;
            }
            stacks.add(stack);
        }
        return stacks;
    }

    /**
     * Returns empty for a blank id, an id that does not parse, or one absent from the registry.
     * The registry is checked before get so an unknown id does not resolve to some other entry.
     */
    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.get(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    /**
     * Draws an 18x18 slot frame and, if present, the item inset by one pixel inside it.
     */
    private void drawMiniItem(NeoForge21DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The step's container index is clamped into the catalog's range, so a stale index still
        // resolves to a real container type.
        return this.catalog.containerTypes().get(clamp(step.containerIndex(target), 0, this.catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers show their custom size as columns x rows, e.g. "9x3"; fixed ones use
     * their translated name.
     */
    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        if (type.configurable()) {
            return Component.literal(step.customColumns + "x" + step.customRows);
        }
        return Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? containerButtonLabel(selectedContainer(step, target), step)
                : Component.translatable("screen.cyankeys.container.player_inventory");
    }

    /**
     * Non-transfer steps always read from the player inventory and act on a container. Transfer
     * steps derive each side from its chosen container, where id "player_inventory" means the
     * player scope.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        return "player_inventory".equals(selectedContainer(step, target).id())
                ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < this.catalog.actionTypes().size()
                && "transfer".equals(this.catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    /**
     * Player scope always has 46 slots, the 0 to 45 range that sourceLocationName divides into
     * regions.
     */
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops selected slots that no longer fit after a container or size change, e.g. slot 7 when a
     * custom container shrinks to 3x2 = 6 slots. The single source and target slots then become
     * the first remaining entry, or -1 when none is left.
     */
    private void clampTargetSlot(EditorStep step) {
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    private String sourceLocationName(int slot) {
        if (slot >= 0 && slot <= 8) {
            return "hotbar";
        }
        if (slot >= 9 && slot <= 35) {
            return "main inventory";
        }
        if (slot >= 36 && slot <= 39) {
            return "armor";
        }
        if (slot == 40) {
            return "offhand";
        }
        if (slot >= 41 && slot <= 45) {
            return "crafting";
        }
        return "player";
    }

    /**
     * For player scope with exactly one selected slot the summary names its region, such as
     * "offhand" for slot 40; otherwise it says "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString()
                + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    /**
     * NONE mode or no slots reads "Any". ALL prefixes "All ". ANY with several slots prefixes "Any
     * of ", while a single ANY slot shows just the joined text. Hotbar slots use their own join
     * helper.
     */
    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode == CyanSlotSelectionMode.NONE || slots.isEmpty()) {
            return "Any";
        }
        String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
        return switch (mode) {
            case ALL -> "All " + joined;
            case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
            case NONE -> "Any";
        };
    }

    /**
     * Which kind of item a hold-to-delete removes; NONE marks that no hold is running.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Selects which slot list, selection mode and container of a step an operation reads.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

}
