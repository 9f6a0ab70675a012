/*
 * Drives a Minecraft screen for editing macro keybindings, where every edit copies the current
 * settings, changes one binding or step, and writes the result back through setSettings, which
 * also saves it to local storage. Whole-settings snapshots go on undo and redo stacks before each
 * change, so undo restores an entire earlier configuration. Per-binding EditorDraft objects, keyed
 * by binding id, hold the steps being edited and are turned back into macro actions by
 * commitDraft. Timed hold gestures use wall-clock milliseconds and must be polled to fire. Helpers
 * map step and container choices to inventory scopes, slot counts and labels, and draw tiled
 * concrete bars and item frames.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.CyanKeysSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Mutating methods call pushUndo before changing settings, and most then re-run init() so the
 * screen is rebuilt from the new settings; methods named WithoutUndo leave both steps to their
 * caller.
 */
final class CyanKeysConfigScreen extends Screen {
    /**
     * Drawn at 32x32 from a 16x16 texture, so each tile shows the block texture at double size.
     */
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");

    private final CyanKeysMod mod;
    /**
     * Built once per screen; the actionIndex, triggerIndex and containerIndex values kept in
     * drafts and steps are positions in this catalog's lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Removed when a binding is deleted and cleared on undo and redo, because a cached draft would
     * otherwise show steps from settings that were replaced.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Holds at most 64 snapshots; pushUndo drops the oldest once the 65th is added.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * May go stale when bindings change; selectedBinding clamps it back into range before use.
     */
    private int selectedBindingIndex;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * A hold is active only when this is non-negative and deleteHoldTarget is not NONE; both are
     * reset after a delete fires.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * Negative means no hold is in progress.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Once set, further renames skip pushUndo, so a run of keystrokes in the name field leaves a
     * single undo snapshot.
     */
    private boolean nameEditUndoPushed;

    private enum DeleteTarget { NONE, KEYBIND, STEP }

    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    /**
     * Bounds are half-open: Rect(10, 10, 5, 5) contains x 14 but not x 15.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Stage is floor(progress times stage count), clamped so progress 1.0 picks the last stage
     * instead of running past the array. The overlay is a centered square: a 40x20 rect gives side
     * 20, drawn at x offset 10.
     */
    private void drawScaledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress) {
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        int side = Math.min(rect.w, rect.h);
        int x = rect.x + (rect.w - side) / 2;
        int y = rect.y + (rect.h - side) / 2;
        context.drawTexture(RenderPipelines.GUI_TEXTURED, BREAKING_STAGES[stage], x, y, 0.0F, 0.0F, side, side, 16, 16, 16, 16);
    }

    /**
     * Tiles start at x 0 and step by 32 until reaching the width, so the last tile may extend past
     * the right edge; the outer loop covers the single 32-pixel row starting at y.
     */
    private void renderTiledBar(Fabric26DrawContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < this.width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Dark one-pixel lines mark both edges of the 32-pixel bar, and the accent line sits just
     * inside the edge that faces the screen content: y + 30 for the top bar, y + 1 for the bottom
     * bar.
     */
    private void drawBarOutline(Fabric26DrawContext context, int y, boolean top) {
        context.fill(0, y, this.width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, this.width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, this.width, accentY + 1, 1720375775);
    }

    /**
     * Rotates about the tile center by translating there, turning by quarter turns, then
     * translating back by half a tile, so the texture drawn at 0,0 still covers x to x + 32; push
     * and pop keep the rotation from leaking into later draws.
     */
    private void drawOrientedTile(Fabric26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0F, -16.0F);
        context.drawTexture(RenderPipelines.GUI_TEXTURED, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popMatrix();
    }

    // Deterministic per-tile quarter-turn so the tiled texture does not visibly repeat.
    private int orientationForTile(int x, int y) {
        // Dividing by 32 gives every pixel position inside one tile the same hash, so a tile keeps
        // its rotation from frame to frame; the final & 3 keeps two bits, a quarter-turn count
        // from 0 to 3.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1f1f1f1f ^ tileY * 0x5f356495 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Only records the start; nothing is removed until updateDeleteHold later sees a full second
     * has passed.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Has to be polled repeatedly. It acts once progress reaches 1.0, after 1000 ms, and pushes an
     * undo snapshot before deleting so the removal can be undone. The hold is then cleared so the
     * delete does not repeat.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0 || deleteProgress() < 1.0) {
            return;
        }
        pushUndo();
        if (deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(deleteHoldIndex);
        } else if (deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(deleteHoldIndex);
        }
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        init();
    }

    private double deleteProgress() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return 0.0;
        }
        // Elapsed time over one second, capped at 1: 250 ms held gives 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    /**
     * After a full second the unlock flag toggles and the start resets to -1, so toggling it back
     * needs a fresh hold.
     */
    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0;
        if (progress >= 1.0) {
            anvilEggUnlocked = !anvilEggUnlocked;
            anvilEggHoldStart = -1L;
        }
    }

    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    /**
     * Works on a copy of the binding list, which is then passed to withBindings. An out-of-range
     * index changes nothing and saves nothing.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind". An unchanged title returns before any undo
     * snapshot is pushed. The title is written to both the binding and its macro, while the macro
     * keeps its own id.
     */
    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), normalizedTitle, binding.key(), binding.triggerKind(), binding.repeatCount(), macro, binding.enabled()));
    }

    /**
     * Returns before pushUndo when either index is out of range, so an invalid move leaves no
     * snapshot. Moving index 2 with direction -1 removes it and reinserts it at 1, and the
     * selection follows it.
     */
    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        int target = index + direction;
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = target;
        init();
    }

    /**
     * Pushes no undo and does not re-run init(); updateDeleteHold does both. The selection is
     * clamped to the shorter list: with 3 bindings, deleting index 2 while it is selected leaves
     * min(2, 1) = 1, and an empty list leaves 0.
     */
    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
    }

    /**
     * After reordering, commitDraft rebuilds the whole macro from the draft's steps, so the saved
     * action order matches the draft.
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

    /**
     * The bounds check comes before pushUndo, so an invalid index adds no snapshot.
     */
    private void removeStep(EditorDraft draft, int index) {
        if (index < 0 || index >= draft.steps.size()) {
            return;
        }
        pushUndo();
        deleteStep(index);
        init();
    }

    /**
     * When the last step is removed, size - 1 is -1, so selectedStepIndex becomes -1.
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
     * Has a side effect: it writes the clamped index back to selectedBindingIndex. Returns null
     * only when there are no bindings.
     */
    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    /**
     * Created from the binding on first access and reused afterwards, so draft edits persist until
     * the draft is removed or the cache is cleared.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * The numeric suffix starts at size + 1 and counts up until no binding uses that id: with
     * custom_1 and custom_3 present, it tries custom_3, then settles on custom_4. The new binding
     * has no key, a "click" trigger, a repeat count of 1, and is enabled.
     */
    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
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
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Pushes undo but does not re-run init().
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), binding.title(), newKey, binding.triggerKind(), binding.repeatCount(), binding.macro(), binding.enabled()));
    }

    /**
     * Maps key codes to key.keyboard names. Named keys are listed explicitly, 65 to 90 become
     * letters, so 67 gives "key.keyboard.c", and 48 to 57 become digits. Any other code is
     * appended as its raw number.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case 256 -> "key.keyboard.escape";
            case 257 -> "key.keyboard.enter";
            case 258 -> "key.keyboard.tab";
            case 259 -> "key.keyboard.backspace";
            case 32 -> "key.keyboard.space";
            case 262 -> "key.keyboard.right";
            case 263 -> "key.keyboard.left";
            case 264 -> "key.keyboard.down";
            case 265 -> "key.keyboard.up";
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
            case 344 -> "key.keyboard.right.shift";
            case 341 -> "key.keyboard.left.control";
            case 345 -> "key.keyboard.right.control";
            case 342 -> "key.keyboard.left.alt";
            case 346 -> "key.keyboard.right.alt";
            case 96 -> "key.keyboard.grave.accent";
            default -> {
                if (glfwKey >= 65 && glfwKey <= 90) {
                    yield "key.keyboard." + (char) ('a' + (glfwKey - 65));
                }
                if (glfwKey >= 48 && glfwKey <= 57) {
                    yield "key.keyboard." + (char) ('0' + (glfwKey - 48));
                }
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    /**
     * Steps whose toMacroAction returns empty are left out of the macro. A trigger index outside
     * the catalog keeps the binding's current trigger kind. The macro id is reset to the binding
     * id.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()
                ? catalog.triggerTypes().get(draft.triggerIndex).id()
                : binding.triggerKind();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(binding.id(), binding.title(), binding.key(), triggerKind, draft.repeatCount, macro, binding.enabled()));
    }

    /**
     * Snapshots the settings before the caller changes them. Clearing redo discards any undone
     * states once a new edit is made.
     */
    private void pushUndo() {
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    /**
     * The current settings go onto redo before the older snapshot is restored, so redo can return
     * to them. The selection is clamped because the restored list may be shorter.
     */
    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    /**
     * Mirrors undo, moving the current settings onto the undo stack before restoring the newer
     * snapshot.
     */
    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        undoStack.add(mod.settings());
        CyanKeysSettings next = redoStack.remove(redoStack.size() - 1);
        setSettings(next);
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

    /**
     * Every edit path ends here, so each change updates the in-memory settings and is written to
     * storage at once.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysFabric26LocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * A null or blank query lists every item. Otherwise the query is a lowercase substring of the
     * registry id, so "diamond" matches "minecraft:diamond_sword". Items whose default stack is
     * empty are skipped.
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
            if (normalized.isEmpty() || id.toLowerCase(Locale.ROOT).contains(normalized)) {
                stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Returns empty for a blank id, an id that does not parse, an id not in the item registry, or
     * an item whose default stack is empty.
     */
    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        Identifier id = Identifier.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.getValue(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    /**
     * An 18x18 framed box, with the item drawn one pixel in so it sits inside the border.
     */
    private void drawMiniItem(Fabric26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    /**
     * The stored index is clamped into the catalog, so an out-of-range value shows the first or
     * last container type.
     */
    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers are labeled by their custom size, such as "9x3"; the rest use their
     * translation key.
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
     * Only transfer steps choose a source scope; every other step reads from the player inventory
     * and targets a container.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    /**
     * A container type with id "player_inventory" counts as the player scope.
     */
    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        return "player_inventory".equals(selectedContainer(step, target).id()) ? CyanInventoryScope.PLAYER : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    /**
     * A configurable container uses the step's custom size: 9 columns by 3 rows gives 27 slots.
     */
    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    /**
     * The player scope has 46 slots, 0 to 45, the same range that sourceLocationName divides into
     * regions.
     */
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops slots that no longer fit after a scope or container change. The first remaining slot,
     * or -1 if none remain, becomes the step's single slot.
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

    /**
     * Player slot regions: 0 to 8 are hotbar, 9 to 35 main inventory, 36 to 39 armor, 40 offhand,
     * and 41 to 45 crafting. Anything else is "player".
     */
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
     * A container scope uses its button label. A player scope names the region only when exactly
     * one slot is chosen, so slot 40 alone gives "offhand", and two slots give "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

}
