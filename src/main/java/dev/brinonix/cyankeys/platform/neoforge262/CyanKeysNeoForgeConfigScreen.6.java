/*
 * Implements a keybind and macro editor screen on top of the game's Screen class, editing the
 * bindings held by CyanKeysMod's settings. Every change builds a new settings value with
 * withBindings and passes it to setSettings, which stores it on the mod and saves it to disk.
 * Before each change, pushUndo records the whole settings value so that undo and redo can swap
 * full snapshots. Per-binding edit state lives in EditorDraft objects keyed by binding id and is
 * folded back into the binding by commitDraft. Deletions and a toggle need the user to hold for
 * one second, measured by the wall clock.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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

/**
 * Most mutating methods end with init() so that the widgets are rebuilt from the new settings. The
 * Without-Undo variants leave both the snapshot and the rebuild to the caller.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {
    private static final Identifier CYAN_CONCRETE_POWDER =
            Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");

    private final CyanKeysMod mod;
    /**
     * Built once per screen from the platform's container types and shared by draft creation, step
     * conversion and every container lookup.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Cached by binding id so that a binding's draft outlives widget rebuilds. Entries are dropped
     * when their binding is deleted and all are cleared on undo or redo, because a cached draft
     * could then describe a binding state that no longer exists.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Each entry is a full settings snapshot taken before a change. The newest is at the end, and
     * the list is capped at 64 by pushUndo.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();

    /**
     * Index into the current bindings list. It can go stale after deletions, so selectedBinding
     * re-clamps it on every read.
     */
    private int selectedBindingIndex;
    /**
     * Together with deleteHoldIndex and deleteHoldStartedMs, this describes an in-progress
     * press-and-hold delete. NONE or a negative index means no hold is active.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * A value of -1 means no hold is running; any other value is the start time in milliseconds.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Set on the first rename that pushes an undo snapshot. While it stays true, later renames
     * push no further snapshot, so a run of title edits undoes as one step.
     */
    private boolean nameEditUndoPushed;

    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * The range is half-open, so a point on the right or bottom edge (x + w or y + h) falls
         * outside.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private void drawScaledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Progress is multiplied by the stage count, floored and clamped, so a progress of exactly
        // 1.0 lands on the last stage and not one past it.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is drawn as the largest square that fits, centred in the rect. For example,
        // a 40x20 rect gets a 20x20 square offset 10 pixels to the right.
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

    private void renderTiledBar(NeoForge26DrawContext context, int y) {
        // The outer loop runs exactly once, covering a single 32-pixel-high row. The inner loop
        // tiles across the full screen width, and the last tile may extend past the edge.
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    private void drawBarOutline(NeoForge26DrawContext context, int y, boolean top) {
        // Darkens the first and last pixel rows of the 32-pixel bar. The accent line sits on the
        // inner side: the second-to-last row for the top bar and the second row for the bottom
        // bar.
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

    private void drawOrientedTile(NeoForge26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        // The push and pop around the transform keep the rotation from leaking into later draws.
        matrices.pushMatrix();
        // Moves the origin to the tile centre, rotates by a whole number of quarter turns, then
        // moves back so the tile still covers x..x+32 and y..y+32. The 16x16 texture is drawn
        // stretched to 32x32.
        matrices.translate(x + 16.0F, y + 16.0F);
        matrices.rotate((float) (orientation * Math.PI / 2.0D));
        matrices.translate(-16.0F, -16.0F);
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                CYAN_CONCRETE_POWDER,
                0,
                0,
                0.0F,
                0.0F,
                32,
                32,
                16,
                16,
                16,
                16
        );
        matrices.popMatrix();
    }

    /**
     * Gives each 32-pixel tile cell a fixed rotation that looks random but depends only on its
     * cell coordinates, so the pattern stays the same from frame to frame. The cell coordinates
     * are scrambled by multiply, xor and shift steps, and the low two bits choose 0 to 3 quarter
     * turns.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 0x1F1F1F1F;
        hash ^= tileY * 0x5F356495;
        hash ^= 0x51C0FFEE;
        hash ^= hash >>> 16;
        hash *= 0x7FEB352D;
        hash ^= hash >>> 15;
        hash *= 0x846CA68B;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Starts or restarts the hold timer. updateDeleteHold later acts on the stored target and
     * index once a full second has passed.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * This does nothing until deleteProgress reaches 1.0. The hold state is reset before init() so
     * that the rebuilt screen does not trigger the same delete again.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0D) {
            return;
        }
        // A single snapshot covers the delete, so one undo restores the binding or step.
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
            return 0.0D;
        }
        // Progress rises linearly over one second and is capped at 1.0. For example, 250 ms after
        // beginDelete it is 0.25.
        return Math.min(1.0D, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0D);
    }

    /**
     * After one second of holding, anvilEggUnlocked flips. The start time is then cleared, so
     * continued holding does not flip it again until a new hold starts.
     */
    private void updateAnvilEggHold() {
        if (anvilEggHoldStart < 0) {
            return;
        }
        double progress = (System.currentTimeMillis() - anvilEggHoldStart) / 1000.0D;
        if (progress >= 1.0D) {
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
     * An out-of-range index is silently ignored. The list is copied because the settings' own list
     * is replaced through withBindings, not edited in place.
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
        // A null or blank title becomes "Unnamed Keybind". If the binding already has the
        // normalized title, nothing changes and no undo snapshot is taken.
        String normalizedTitle = title == null || title.isBlank() ? "Unnamed Keybind" : title;
        if (binding == null || binding.title().equals(normalizedTitle)) {
            return;
        }
        if (!nameEditUndoPushed) {
            pushUndo();
            nameEditUndoPushed = true;
        }
        // The inner macro receives the same new title, keeping its own id and actions, so that the
        // binding and its macro titles stay in step.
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

    /**
     * A direction of -1 or +1 swaps with the neighbour. For example, index 2 with -1 moves the
     * binding to index 1, and the selection follows it. Moves that would leave the list are
     * dropped before any undo snapshot is taken.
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

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        // The draft is keyed by id, so it is removed before the binding leaves the list. Otherwise
        // a later binding reusing that id would pick up the stale draft.
        drafts.remove(bindings.get(index).id());
        bindings.remove(index);
        setSettings(mod.settings().withBindings(bindings));
        // Keeps the selection in range. When the list becomes empty, min gives -1, and max lifts
        // that to 0.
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
        draft.selectedStepIndex = target;
        // Reordering a draft step only takes effect once commitDraft rebuilds the binding's macro
        // from the draft.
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
     * This acts on the selected binding's draft, not on a passed-in draft. The selected step index
     * is pulled back to the last remaining step, or -1 when none are left.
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
     * Reading has a side effect: it clamps selectedBindingIndex into range. This method returns
     * null only when no bindings exist.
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
     * The draft is built from the binding the first time it is asked for and reused after that, so
     * its edits survive init() calls until it is removed or cleared.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * The id counter starts at the list size plus one and counts up until the id is free. For
     * example, with 3 bindings where custom_4 is already taken, the new binding becomes custom_5,
     * titled "New Keybind 5". It starts with no key, a click trigger, a repeat count of 1 and an
     * empty macro.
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
        CyanMacroBinding binding = new CyanMacroBinding(
                id,
                title,
                CyanKeyInput.unknown(),
                "click",
                1,
                macro,
                true
        );
        pushUndo();
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * This takes an undo snapshot but does not call init(), so the caller must refresh the
     * widgets.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) return;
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

    private String keyboardCodeName(int glfwKey) {
        // Maps GLFW key codes to names in the key.keyboard.* form. Letters and digits are computed
        // from their offset within the contiguous GLFW ranges; for example, GLFW_KEY_C gives
        // "key.keyboard.c". Keys not listed fall back to the raw numeric code.
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_ESCAPE -> "key.keyboard.escape";
            case GLFW.GLFW_KEY_ENTER -> "key.keyboard.enter";
            case GLFW.GLFW_KEY_TAB -> "key.keyboard.tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "key.keyboard.backspace";
            case GLFW.GLFW_KEY_SPACE -> "key.keyboard.space";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "key.keyboard.left.shift";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "key.keyboard.right.shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "key.keyboard.left.control";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "key.keyboard.right.control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "key.keyboard.left.alt";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "key.keyboard.right.alt";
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
            case GLFW.GLFW_KEY_UP -> "key.keyboard.up";
            case GLFW.GLFW_KEY_DOWN -> "key.keyboard.down";
            case GLFW.GLFW_KEY_LEFT -> "key.keyboard.left";
            case GLFW.GLFW_KEY_RIGHT -> "key.keyboard.right";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "key.keyboard.grave.accent";
            default -> {
                if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) {
                    char letter = (char) ('a' + (glfwKey - GLFW.GLFW_KEY_A));
                    yield "key.keyboard." + letter;
                }
                if (glfwKey >= GLFW.GLFW_KEY_0 && glfwKey <= GLFW.GLFW_KEY_9) {
                    char digit = (char) ('0' + (glfwKey - GLFW.GLFW_KEY_0));
                    yield "key.keyboard." + digit;
                }
                yield "key.keyboard." + glfwKey;
            }
        };
    }

    /**
     * Rebuilds the selected binding from the draft. Steps whose toMacroAction result is empty are
     * dropped from the macro, and the macro takes the binding's id and title. A trigger index
     * outside the catalog's trigger types keeps the binding's current trigger kind. This method
     * takes no undo snapshot.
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
        undoStack.add(mod.settings());
        // The oldest snapshot is dropped once the list holds more than 64. Any new change clears
        // the redo list, so a redo can only follow an undo.
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current settings go onto the opposite stack before the swap, so undo and redo mirror
        // each other. Drafts are cleared so they are rebuilt from the restored bindings, and the
        // selection is clamped to the new list size.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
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

    /**
     * Every change is saved immediately through CyanKeysNeoForgeLocalSettingsStore, including each
     * step of an undo or redo.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Filters by a case-insensitive substring of the registry id, with the query trimmed. A null
     * or blank query returns every item, except those whose default stack is empty.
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

    private Optional<ItemStack> selectedItemStack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return Optional.empty();
        }
        // tryParse returns null for a malformed id, which leads to an empty result in the same way
        // as an id not in the registry.
        Identifier id = Identifier.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        ItemStack stack = BuiltInRegistries.ITEM.getValue(id).getDefaultInstance();
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    private void drawMiniItem(NeoForge26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The stored index is clamped into the catalog's range, so a stale index falls back to the
        // first or last container type.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private Component containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        // Configurable containers are labelled by their custom size, for example "9x3". Fixed
        // containers use their translation key.
        if (type.configurable()) {
            return Component.literal(step.customColumns + "x" + step.customRows);
        }
        return Component.translatable(type.translationKey());
    }

    private Component slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step);
        }
        return Component.translatable("screen.cyankeys.container.player_inventory");
    }

    /**
     * Only transfer steps choose their scopes from the selected containers. Every other step reads
     * from the player inventory and acts on the container.
     */
    private CyanInventoryScope sourceScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    /**
     * A container type whose id is "player_inventory" counts as player scope, even though it is
     * chosen from the container list.
     */
    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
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
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        // Player scope covers hotbar, main inventory, armor, offhand and crafting slots (0..45)
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Drops selected slots that no longer fit the current scope, then sets the single-slot fields
     * to the first remaining slot or -1. For example, switching the target from a 9x3 container
     * (27 slots) to a 3x3 one (9 slots) removes slot 12.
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
     * Maps player slot numbers onto the 0..45 layout: 0-8 are the hotbar, 9-35 the main inventory,
     * 36-39 armor, 40 the offhand and 41-45 crafting. Any other number is labelled "player".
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
        // A location can only be named for a single slot. Zero or several selected slots are
        // summarized as "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

}
