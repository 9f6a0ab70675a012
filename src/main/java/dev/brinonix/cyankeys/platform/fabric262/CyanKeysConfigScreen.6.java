/*
 * A keybind editor screen that lets players create, rename, reorder, delete and rekey macro
 * bindings and edit each binding's steps, trigger and repeat count. Every edit builds a new
 * bindings list, swaps it into the mod's settings and saves it to the local settings store. Undo
 * and redo stacks keep up to 64 whole settings snapshots. Step edits live in per-binding drafts
 * keyed by binding id and are turned back into macro actions whenever they are committed. Deleting
 * something needs a one-second hold, and a tiled cyan concrete powder bar is drawn with a rotation
 * for each tile.
 */
package dev.brinonix.cyankeys.platform.fabric262;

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
import org.lwjgl.glfw.GLFW;

final class CyanKeysConfigScreen extends Screen {
    private static final Identifier CYAN_CONCRETE_POWDER = Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    private final CyanKeysMod mod;
    /**
     * Built once per screen instance, so every action, trigger and container index stored in
     * drafts and steps is an index into this catalog's lists.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(Fabric26CyanContainerTypes.build());
    /**
     * Keyed by binding id, not list position, so a draft still matches its binding after the
     * binding is moved; undo and redo clear it because the drafts would mirror settings that no
     * longer apply.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Can drift out of range after list changes; selectedBinding clamps it and writes the clamped
     * value back.
     */
    private int selectedBindingIndex;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 means no hold is in progress; updateAnvilEggHold flips anvilEggUnlocked once a hold
     * reaches one second.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Makes a run of rename keystrokes share one undo snapshot instead of pushing one per
     * character.
     */
    private boolean nameEditUndoPushed;

    private enum DeleteTarget { NONE, KEYBIND, STEP }

    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private void drawScaledBreakingOverlay(Fabric26DrawContext context, Rect rect, double progress) {
        // Maps progress onto an overlay stage; with ten textures, progress 0.45 gives stage 4, and
        // progress 1.0 gives 10, which the clamp pulls down to the last stage, 9.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is kept square and centred, so a 40x20 rect gets a 20x20 overlay shifted 10
        // pixels right.
        int side = Math.min(rect.w, rect.h);
        int offsetX = rect.x + (rect.w - side) / 2;
        int offsetY = rect.y + (rect.h - side) / 2;
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                BREAKING_STAGES[stage],
                offsetX,
                offsetY,
                0.0F,
                0.0F,
                side,
                side,
                16,
                16,
                16,
                16
        );
    }

    private void renderTiledBar(Fabric26DrawContext context, int y) {
        // The outer loop runs exactly once, so the bar is a single 32-pixel row, and the last tile
        // may extend past the screen width.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(Fabric26DrawContext context, int y, boolean top) {
        // Dark lines mark the first and last pixel rows of the 32-pixel bar.
        context.fill(0, y, width, y + 1, -2013265920);
        context.fill(0, y + 32 - 1, width, y + 32, -2013265920);
        // The accent line sits one pixel inside a dark edge: above the bottom edge when top is
        // true, below the top edge otherwise.
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 1720375775);
    }

    private void drawOrientedTile(Fabric26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        // Translating to the tile centre, rotating, then translating back makes the quarter turn
        // pivot on the tile's centre, so the rotated tile still fills the same 32x32 square.
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0F, -16.0F);
        // The whole 16x16 texture is stretched over the 32x32 tile.
        context.drawTexture(RenderPipelines.GUI_TEXTURED, CYAN_CONCRETE_POWDER, 0, 0, 0.0F, 0.0F, 32, 32, 16, 16, 16, 16);
        matrices.popMatrix();
    }

    // Deterministic per-tile rotation (0-3 quarter turns) so the bar texture doesn't look repetitive.
    private int orientationForTile(int x, int y) {
        // Dividing by 32 gives every pixel inside a tile the same orientation, and the same tile
        // always gets the same result from frame to frame.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1F1F1F1F ^ tileY * 0x5F356495 ^ 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        // Only the low two bits are kept, giving 0 to 3 quarter turns.
        return hash & 3;
    }

    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        // Starts the hold clock; deleteProgress measures from this time, and updateDeleteHold
        // carries out the delete once a full second has passed.
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    private void updateDeleteHold() {
        // Returns until a real target is held for the full second, so a short press that is
        // cleared earlier deletes nothing.
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0 || deleteProgress() < 1.0) {
            return;
        }
        // The snapshot is pushed before deleting so undo brings back the deleted binding or step.
        pushUndo();
        if (deleteHoldTarget == DeleteTarget.KEYBIND) {
            deleteBinding(deleteHoldIndex);
        } else if (deleteHoldTarget == DeleteTarget.STEP) {
            deleteStep(deleteHoldIndex);
        }
        // The hold is reset before init so the delete fires only once instead of on every later
        // update.
        deleteHoldTarget = DeleteTarget.NONE;
        deleteHoldIndex = -1;
        init();
    }

    private double deleteProgress() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return 0.0;
        }
        // Elapsed time over one second, capped at 1; 250 ms held gives 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0L) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0;
        if (progress >= 1.0) {
            // Each completed one-second hold toggles the state and clears the start time, so
            // holding longer cannot toggle again.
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
     * Works on a copy of the bindings list and ignores out-of-range indexes. Callers that batch
     * several edits use it so that only one undo snapshot is pushed.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        // A null or blank title is stored as "Unnamed Keybind", so a binding never ends up with an
        // empty name.
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        // The title is copied into both the macro and the binding so the two stay in step.
        CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                normalizedTitle,
                binding.key(),
                binding.triggerKind(),
                binding.repeatCount(),
                macro,
                binding.enabled()
        ));
    }

    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        int target = index + direction;
        // Both ends must be in range; with three bindings, moving index 2 by +1 gives target 3,
        // and nothing happens.
        if (index < 0 || target < 0 || index >= bindings.size() || target >= bindings.size()) {
            return;
        }
        pushUndo();
        CyanMacroBinding binding = bindings.remove(index);
        bindings.add(target, binding);
        setSettings(mod.settings().withBindings(bindings));
        // The selection follows the moved binding.
        selectedBindingIndex = target;
        init();
    }

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        // The draft is dropped by id because addNewKeybind can later reuse the same id, which
        // would otherwise pick up the old steps.
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        // Keeps the selection in range; when the last binding is removed, min gives -1 and max
        // lifts it back to 0.
        selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
    }

    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        if (index < 0 || target < 0 || index >= draft.steps.size() || target >= draft.steps.size()) {
            return;
        }
        pushUndo();
        EditorStep step = draft.steps.remove(index);
        draft.steps.add(target, step);
        // The step selection follows the moved step before the draft is written back into the
        // binding.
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

    private void deleteStep(int index) {
        // Always acts on the selected binding's draft, so the index is a step position within that
        // binding.
        EditorDraft draft = selectedDraft();
        if (draft == null || index < 0 || index >= draft.steps.size()) {
            return;
        }
        draft.steps.remove(index);
        // Becomes -1 when the last step is removed.
        draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
        commitDraft(draft);
    }

    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        // Writing the clamped index back means later calls in the same edit, such as
        // replaceBindingWithoutUndo, target the same binding.
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // Builds a draft from the binding only the first time its id is seen; later calls return
        // the cached draft with any unsaved step state.
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // Starts from the list size plus one and counts up until the id is free; with three
        // bindings where custom_4 exists, the id becomes custom_5 and the title "New Keybind 5".
        int index = bindings.size() + 1;
        String id = "custom_" + index;
        while (containsBindingId(bindings, id)) {
            index++;
            id = "custom_" + index;
        }
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        // New bindings start with no key, a "click" trigger, one repeat, no actions, and are
        // enabled.
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        pushUndo();
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        // Each key assignment is its own undo step, unlike renames, which share one.
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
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
     * Turns a GLFW key code into a "key.keyboard." name. Named keys come from the table, and
     * letters and digits are built from their offset in GLFW's contiguous code ranges.
     */
    private String keyboardCodeName(int glfwKey) {
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            case GLFW.GLFW_KEY_F1 -> "key.keyboard.f1";
            case GLFW.GLFW_KEY_F2 -> "key.keyboard.f2";
            case GLFW.GLFW_KEY_F3 -> "key.keyboard.f3";
            case GLFW.GLFW_KEY_F4 -> "key.keyboard.f4";
            case GLFW.GLFW_KEY_F5 -> "key.keyboard.f5";
            case GLFW.GLFW_KEY_F6 -> "key.keyboard.f6";
            case GLFW.GLFW_KEY_F7 -> "key.keyboard.f7";
            case GLFW.GLFW_KEY_F8 -> "key.keyboard.f8";
            case GLFW.GLFW_KEY_F9 -> "key.keyboard.f9";
            case GLFW.GLFW_KEY_F10 -> "key.keyboard.f10";
            case GLFW.GLFW_KEY_F11 -> "key.keyboard.f11";
            case GLFW.GLFW_KEY_F12 -> "key.keyboard.f12";
            default -> {
                if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) {
                    // For example, GLFW_KEY_C is two past GLFW_KEY_A, giving "key.keyboard.c".
                    yield "key.keyboard." + (char) ('a' + (glfwKey - GLFW.GLFW_KEY_A));
                }
                if (glfwKey >= GLFW.GLFW_KEY_0 && glfwKey <= GLFW.GLFW_KEY_9) {
                    yield "key.keyboard." + (char) ('0' + (glfwKey - GLFW.GLFW_KEY_0));
                }
                // Keys not handled above keep their raw numeric code in the name.
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null || draft == null) {
            return;
        }
        // Steps whose conversion gives an empty Optional are left out, so an incomplete step
        // disappears from the saved macro but stays in the draft.
        List<CyanMacroAction> actions = draft.steps.stream()
                .map(step -> step.toMacroAction(catalog))
                .flatMap(Optional::stream)
                .toList();
        CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
        // An out-of-range trigger index keeps the binding's current trigger kind instead of
        // failing.
        String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()
                ? catalog.triggerTypes().get(draft.triggerIndex).id()
                : binding.triggerKind();
        replaceBindingWithoutUndo(selectedBindingIndex, new CyanMacroBinding(
                binding.id(),
                binding.title(),
                binding.key(),
                triggerKind,
                draft.repeatCount,
                macro,
                binding.enabled()
        ));
    }

    private void pushUndo() {
        // Stores the settings as they were before the coming change.
        undoStack.add(mod.settings());
        // The history is capped at 64 entries by dropping the oldest.
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        // Any new edit makes the redo history invalid.
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current state goes onto redo before it is replaced, so redo can return to it; redo
        // mirrors this in the other direction.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
        // Clamps the selection to the restored list; an empty list gives 0.
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        init();
    }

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

    private void setSettings(CyanKeysSettings settings) {
        // Every change is applied to the mod and saved straight away, so there is no separate save
        // step.
        mod.settings(settings);
        CyanKeysFabric26LocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    private List<ItemStack> filteredItems(String query) {
        // Matching is a case-insensitive substring test on the full registry id; "STONE " becomes
        // "stone" and matches "minecraft:stone" and others, and an empty query keeps every item.
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // Items whose default stack is empty, such as air, are never listed.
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

    private Optional<ItemStack> selectedItemStack(String itemId) {
        // Returns empty for a blank id, an unparseable id, an unregistered id, or an item whose
        // default stack is empty.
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

    private void drawMiniItem(Fabric26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, -1440735200);
        drawBorder(context, x, y, 18, 18, -1437248171);
        // The item is drawn one pixel inside the 18x18 frame so the border stays visible.
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // Clamps the step's stored index into the catalog's container list before looking it up.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        return type.configurable()
                ? Component.literal(step.customColumns + "x" + step.customRows)
                : Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? containerButtonLabel(selectedContainer(step, target), step)
                : Component.translatable("screen.cyankeys.container.player_inventory");
    }

    private CyanInventoryScope sourceScope(EditorStep step) {
        // Only transfer steps choose their own source; every other action always reads from the
        // player inventory.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        // Non-transfer steps always target the container.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        // For transfer steps, a side counts as the player inventory only when its selected
        // container type has the id "player_inventory".
        return "player_inventory".equals(selectedContainer(step, target).id())
                ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        return step.actionIndex >= 0
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        // A configurable 9x3 container gives 27 slots; fixed types use their own columns times
        // rows.
        return type.configurable() ? step.customColumns * step.customRows : type.columns() * type.rows();
    }

    // Player scope: 36 main/hotbar + 4 armor + offhand + 5 crafting slots.
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER
                ? targetSlotCount(step, target)
                : 46;
    }

    private void clampTargetSlot(EditorStep step) {
        // Runs after the container or action changes, dropping slots that no longer exist;
        // shrinking from 54 to 27 slots removes indexes 27 and up.
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        // The single-slot fields mirror the first selected slot, or -1 when none are left.
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    /**
     * The ranges follow the 46-slot player layout used by slotCount: 0 to 8 hotbar, 9 to 35 main,
     * 36 to 39 armor, 40 offhand, 41 to 45 crafting.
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

    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        // A single player slot is named by its area; none or several fall back to "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }
}
