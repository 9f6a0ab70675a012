/*
 * Builds the Minecraft screen for editing keybinds and their macros. Each binding in the mod's
 * settings lazily gets a mutable draft of its steps, and edits are folded back into a new
 * immutable settings value that is handed to the mod and saved through the local settings store.
 * Undoable edits first snapshot the current settings onto a bounded undo stack and clear the redo
 * stack, and structural edits then call init() to rebuild the widgets. Deletions and the
 * anvilEggUnlocked toggle use one-second press-and-hold timers, which only act when
 * updateDeleteHold and updateAnvilEggHold are polled.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeyActionType;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindTriggerType;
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
 * Keybind and macro editor screen for the NeoForge 26 platform.
 */
final class CyanKeysNeoForgeConfigScreen extends Screen {
    /**
     * Tiled across the header and footer bars by drawOrientedTile, which stretches the 16x16
     * texture over a 32x32 cell, so it appears at twice its size.
     */
    private static final Identifier CYAN_CONCRETE_POWDER =
            Identifier.withDefaultNamespace("textures/block/cyan_concrete_powder.png");
    private final CyanKeysMod mod;
    /**
     * Drafts and steps store action, trigger and container choices as positions in this catalog's
     * lists, so every selector resolves its value by index.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(NeoForge26CyanContainerTypes.build());
    /**
     * Keyed by binding id rather than list position, so reordering bindings keeps each draft
     * attached to its binding; undo and redo clear the map because the drafts would no longer
     * match the restored settings.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Whole settings snapshots, newest at the end and capped at 64 by pushUndo; redo works the
     * same way in the other direction.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * May point past the end after bindings are removed; selectedBinding clamps it every time it
     * reads it.
     */
    private int selectedBindingIndex;

    /**
     * NONE together with deleteHoldIndex -1 means no hold is in progress; deleteProgress and
     * updateDeleteHold both check for this state first.
     */
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 means the hold is not active; otherwise it holds the wall-clock millisecond at which the
     * hold began.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * While true, further renames add no undo snapshot, so a run of typed title changes is undone
     * in one step.
     */
    private boolean nameEditUndoPushed;

    private enum DeleteTarget { NONE, KEYBIND, STEP }
    private enum SlotTarget { SOURCE, TARGET, HOTBAR }

    /**
     * Half-open bounds: the left and top edges are inside, the right and bottom edges are not, so
     * Rect(10, 10, 20, 20) contains (29, 29) but not (30, 10).
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private void drawScaledBreakingOverlay(NeoForge26DrawContext context, Rect rect, double progress) {
        // Maps progress 0..1 onto a stage index, and the clamp keeps a full 1.0 on the last stage;
        // with ten stages, 0.37 gives floor(3.7) = 3.
        int stage = clamp((int) Math.floor(progress * BREAKING_STAGES.length), 0, BREAKING_STAGES.length - 1);
        // The overlay is a square the size of the rect's shorter side, centred in the rect; a
        // 40x20 rect gives side 20 and offsetX = x + 10.
        int side = Math.min(rect.w(), rect.h());
        int offsetX = rect.x() + (rect.w() - side) / 2;
        int offsetY = rect.y() + (rect.h() - side) / 2;

        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                BREAKING_STAGES[stage],
                offsetX,
                offsetY,
                0.0f,
                0.0f,
                side,
                side,
                16,
                16,
                16,
                16
        );
    }

    /**
     * Fills a band 32 pixels high from y across the whole screen width, one tile per 32-pixel
     * column; the last tile may extend past the right edge.
     */
    private void renderTiledBar(NeoForge26DrawContext context, int y) {
        for (int tileY = y; tileY < y + 32; tileY += 32) {
            for (int tileX = 0; tileX < width; tileX += 32) {
                drawOrientedTile(context, tileX, tileY);
            }
        }
    }

    /**
     * Dark lines mark the first and last rows of the band, and the cyan accent sits one row inside
     * the edge that faces the content: the second-to-last row for the top bar and the second row
     * for the bottom bar.
     */
    private void drawBarOutline(NeoForge26DrawContext context, int y, boolean top) {
        context.fill(0, y, width, y + 1, 0x88000000);
        context.fill(0, y + 32 - 1, width, y + 32, 0x88000000);
        int accentY = top ? y + 32 - 2 : y + 1;
        context.fill(0, accentY, width, accentY + 1, 0x668AD9DF);
    }

    /**
     * Rotates the tile by zero to three quarter turns about the centre of its 32x32 cell:
     * translate to the centre, rotate, then translate back so the texture still covers the cell
     * from its local origin. The push and pop keep the rotation from leaking into later draws.
     */
    private void drawOrientedTile(NeoForge26DrawContext context, int x, int y) {
        Matrix3x2fStack matrices = context.getMatrices();
        int orientation = orientationForTile(x, y);
        matrices.pushMatrix();
        matrices.translate(x + 16.0f, y + 16.0f);
        matrices.rotate((float) (orientation * Math.PI / 2.0));
        matrices.translate(-16.0f, -16.0f);
        context.drawTexture(
                RenderPipelines.GUI_TEXTURED,
                CYAN_CONCRETE_POWDER,
                0,
                0,
                0.0f,
                0.0f,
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
     * Hashes the tile's grid cell rather than using randomness, so a given cell keeps the same
     * orientation every frame while neighbouring cells vary; the low two bits of the mixed value
     * select the quarter-turn count 0..3.
     */
    private int orientationForTile(int x, int y) {
        int tileX = x / 32;
        int tileY = y / 32;
        // The multiplications wrap silently under Java int arithmetic, which is part of the
        // mixing.
        int hash = tileX * 0x1f1f1f1f ^ tileY * 0x5f356495 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 0x7feb352d;
        hash ^= hash >>> 15;
        hash *= 0x846ca68b;
        hash ^= hash >>> 16;
        return hash & 3;
    }

    /**
     * Starting a hold on a new target replaces any hold already running and restarts the
     * one-second timer.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    /**
     * Performs the delete only once deleteProgress reaches 1.0, taking the undo snapshot just
     * before the change; clearing the hold before init() keeps the next poll from deleting the
     * same index again.
     */
    private void updateDeleteHold() {
        if (deleteHoldTarget == DeleteTarget.NONE || deleteHoldIndex < 0) {
            return;
        }
        if (deleteProgress() < 1.0) {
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
        // The value rises linearly over one second and is capped at 1.0; after a 250 ms hold it
        // returns 0.25.
        return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
    }

    /**
     * Each completed one-second hold flips anvilEggUnlocked once and then disarms by resetting the
     * start to -1, so holding longer does not flip it back.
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

    /**
     * Undoable form; the WithoutUndo variant is for callers that take their own snapshot or, like
     * renaming, deliberately share one.
     */
    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        init();
    }

    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        // Works on a copy because the settings list is replaced as a whole through withBindings;
        // an out-of-range index leaves the settings untouched.
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index < 0 || index >= bindings.size()) {
            return;
        }
        bindings.set(index, binding);
        setSettings(mod.settings().withBindings(bindings));
    }

    /**
     * A null or blank title becomes "Unnamed Keybind", and an unchanged title returns early, so no
     * snapshot is taken for a no-op. Both the binding and its macro get the new title, and the
     * macro keeps its id and actions.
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
     * direction is an offset such as -1 for up or +1 for down. Removing and then inserting at the
     * target moves the item: for [A, B, C], index 0 and direction +1 gives [B, C] and then [B, A,
     * C]. The selection follows the moved binding.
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
     * Takes no snapshot and does not rebuild the screen; updateDeleteHold does both around it. The
     * binding's draft is dropped by id, and the selection is clamped so that removing the only
     * binding leaves it at 0.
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
     * The bounds check comes before pushUndo, so an invalid move records no undo entry. The
     * reordered draft is then written straight back into the selected binding through commitDraft.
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
     * The bounds check runs before pushUndo, so an invalid index records no undo entry.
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
     * Always acts on the currently selected binding's draft. If the selection was on step 2 of 3,
     * deleting leaves 2 steps and the selection at 1; emptying the list makes it -1.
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
     * Returns null when there are no bindings; otherwise it clamps selectedBindingIndex in place
     * as a side effect, so callers can then use the field as a valid index.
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
     * Builds a draft from the binding only the first time an id is seen; after that the stored
     * draft is returned even if the binding has changed since.
     */
    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    /**
     * Picks the first free id of the form custom_N, starting at N = size + 1: with two bindings,
     * one of them already named custom_3, it tries custom_3, then settles on custom_4, and the
     * title uses the same number. The new binding has no key yet, a "click" trigger, one repeat
     * and is enabled.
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
        // The snapshot is taken only after the id search and before the list changes, so undo
        // restores the list without the new binding.
        pushUndo();
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    /**
     * Each key assignment takes its own snapshot, unlike renaming, and changes only the key.
     */
    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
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
     * Maps GLFW key codes to Minecraft-style key names. GLFW letter codes equal the uppercase
     * ASCII values, so 65 ('A') becomes "key.keyboard.a", digit codes become their digit, and any
     * other unlisted code falls back to "key.keyboard." followed by its number.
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
            default -> glfwKey >= 'A' && glfwKey <= 'Z'
                    ? "key.keyboard." + (char) ('a' + (glfwKey - 'A'))
                    : glfwKey >= '0' && glfwKey <= '9'
                    ? "key.keyboard." + (char) ('0' + (glfwKey - '0'))
                    : "key.keyboard." + glfwKey;
        };
    }

    /**
     * Rebuilds the selected binding from the draft, whichever binding the draft came from. Steps
     * whose toMacroAction gives an empty Optional are dropped from the macro, and a trigger index
     * outside the catalog's range keeps the binding's current trigger. No undo snapshot is taken
     * here, so callers must push one first.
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

    /**
     * Must run before each change, because it records the settings as they are now. The oldest
     * entry is discarded once there are more than 64, and the redo history is cleared because a
     * new edit starts a new branch.
     */
    private void pushUndo() {
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    /**
     * The current settings move to the redo stack before the previous snapshot is applied, so redo
     * can return to them.
     */
    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        drafts.clear();
        // Keeps the selection in range for the restored list: selection 4 with three bindings
        // becomes 2, and with no bindings it becomes 0.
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
     * Every change is persisted immediately, so there is no separate save or cancel step for the
     * settings.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysNeoForgeLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    /**
     * Keeps items whose registry id contains the query, ignoring case and surrounding spaces, so
     * "Stone" matches "minecraft:cobblestone". A null or blank query returns every item whose
     * default stack is not empty, in registry order.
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
     * Returns empty for a blank id, an id that fails to parse, an id not in the item registry, or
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
     * Draws an 18x18 slot frame and insets the item by one pixel; an empty Optional leaves the
     * frame blank.
     */
    private void drawMiniItem(NeoForge26DrawContext context, Optional<ItemStack> stack, int x, int y) {
        context.fill(x, y, x + 18, y + 18, 0xAA202020);
        drawBorder(context, x, y, 18, 18, 0xAA555555);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The stored index is clamped into the catalog's range before the lookup.
        return catalog.containerTypes().get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        return selectedContainer(step, SlotTarget.TARGET);
    }

    /**
     * Configurable containers are labelled by the step's custom size, for example "9x3"; fixed
     * containers by their translated name.
     */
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

    /**
     * Non-transfer steps always take from the player inventory and act on a container. Transfer
     * steps choose each side's scope from whether that side's container id is "player_inventory".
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
                && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    /**
     * A configurable container uses the step's custom grid, so 9 columns by 3 rows gives 27 slots;
     * other containers use the catalog's fixed size.
     */
    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        // Player scope always offers 46 slots, indices 0..45, which match the regions named in
        // sourceLocationName.
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    /**
     * Called after a scope, container or size change; it drops selected slots that no longer exist
     * on either side, then sets each single-slot field to the first remaining slot, or -1 if none
     * remain.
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
     * Names the player-inventory region of a slot index, so 37 gives "armor"; any index outside
     * 0..45 falls back to "player".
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
     * Container scope uses the container label. Player scope names a region only when exactly one
     * slot is chosen; no slots or several slots give "player".
     */
    private String slotScopeSummaryName(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        if (scope == CyanInventoryScope.CONTAINER) {
            return containerButtonLabel(selectedContainer(step, target), step).getString();
        }
        List<Integer> slots = step.slots(target);
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

}
