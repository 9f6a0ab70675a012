/*
 * Edits the mod's list of key bindings and the macro steps behind each one, inside a screen that
 * extends class_437. Every change goes through setSettings, which hands a new CyanKeysSettings to
 * the mod and saves it right away. Before each user edit, pushUndo stores the current settings, so
 * undo and redo can move between whole snapshots. The steps of each binding are edited in
 * EditorDraft objects cached by binding id, and commitDraft turns them back into macro actions on
 * the selected binding. Deleting works by holding a button: beginDelete starts a timer, and
 * updateDeleteHold must be polled until a full second has passed.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.editor.CyanKeybindEditorCatalog;
import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyankeys.CyanKeysMod;
import dev.brinonix.cyankeys.CyanKeysSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * All edits read the current bindings from mod.settings() and write a changed copy back, so the
 * screen holds no separate copy of the binding list, only the drafts, the history and the
 * selection.
 */
final class CyanKeysQuiltConfigScreen extends class_437 {
    private final CyanKeysMod mod;
    /**
     * Built once per screen, so every index kept in drafts and steps (trigger, action, container)
     * points into this one catalog.
     */
    private final CyanKeybindEditorCatalog catalog = CyanKeybindEditorCatalog.defaults(QuiltCyanContainerTypes.build());
    /**
     * Keyed by binding id, not by list position, so drafts stay attached to their bindings when
     * bindings are reordered.
     */
    private final Map<String, EditorDraft> drafts = new HashMap<>();
    /**
     * Holds whole settings snapshots, oldest first; the last element is the next one to restore.
     */
    private final List<CyanKeysSettings> undoStack = new ArrayList<>();
    private final List<CyanKeysSettings> redoStack = new ArrayList<>();
    /**
     * Can go stale after deletes or undo; selectedBinding clamps it and writes the clamped value
     * back before it is used.
     */
    private int selectedBindingIndex;
    private DeleteTarget deleteHoldTarget = DeleteTarget.NONE;
    /**
     * -1 means no delete is pending; deleteProgress and updateDeleteHold both require a
     * non-negative index as well as a target other than NONE.
     */
    private int deleteHoldIndex = -1;
    private long deleteHoldStartedMs;
    /**
     * -1 means no hold is running; otherwise it is the time in milliseconds when the hold began.
     */
    private long anvilEggHoldStart = -1L;
    private boolean anvilEggUnlocked = false;
    /**
     * Lets renameSelectedBinding push only one undo entry while the name is being typed; this code
     * only ever sets it to true.
     */
    private boolean nameEditUndoPushed;

    /**
     * Says which list a held delete button removes from; NONE means no delete is pending.
     */
    private enum DeleteTarget {
        NONE,
        KEYBIND,
        STEP
    }

    /**
     * Picks which of a step's slot lists, slot modes and container indexes a helper works on.
     */
    private enum SlotTarget {
        SOURCE,
        TARGET,
        HOTBAR
    }

    // Picks a stable pseudo-random orientation (0-3) for the 32x32 tile containing the point.
    private int orientationForTile(int x, int y) {
        // Integer division puts every point of the same 32-pixel square into one tile, for example
        // (70, 10) and (95, 31) both land in tile (2, 0), so they get the same orientation.
        int tileX = x / 32;
        int tileY = y / 32;
        int hash = tileX * 522133279 ^ tileY * 1597334677 ^ 0x51c0ffee;
        hash ^= hash >>> 16;
        hash *= 2146121005;
        hash ^= hash >>> 15;
        hash *= -2073254261;
        hash ^= hash >>> 16;
        // Keeps the low two bits, so the result is always 0, 1, 2 or 3.
        return hash & 3;
    }

    /**
     * Only starts the timer; nothing is deleted until updateDeleteHold sees that a full second has
     * passed since this call.
     */
    private void beginDelete(DeleteTarget target, int index) {
        deleteHoldTarget = target;
        deleteHoldIndex = index;
        deleteHoldStartedMs = System.currentTimeMillis();
    }

    // Performs the pending delete once the button has been held for the full duration.
    private void updateDeleteHold() {
        // The check is written as not below 1.0 and deleteProgress caps at 1.0, so this passes
        // exactly when the hold has lasted at least 1000 ms.
        if (deleteHoldTarget != DeleteTarget.NONE && deleteHoldIndex >= 0 && !(deleteProgress() < 1.0)) {
            // The snapshot is taken before the delete, so a single undo brings back the removed
            // keybind or step.
            pushUndo();
            if (deleteHoldTarget == DeleteTarget.KEYBIND) {
                deleteBinding(deleteHoldIndex);
            } else if (deleteHoldTarget == DeleteTarget.STEP) {
                deleteStep(deleteHoldIndex);
            }
            // Clearing the target right away stops the same delete from running again on the next
            // poll.
            deleteHoldTarget = DeleteTarget.NONE;
            deleteHoldIndex = -1;
            method_25426();
        }
    }

    /**
     * Gives the hold's progress from 0 to 1, for example 0.25 after 250 ms of holding and 1.0 from
     * 1000 ms on; with no pending delete it gives 0.
     */
    private double deleteProgress() {
        if (deleteHoldTarget != DeleteTarget.NONE && deleteHoldIndex >= 0) {
            return Math.min(1.0, (System.currentTimeMillis() - deleteHoldStartedMs) / 1000.0);
        }
        return 0.0;
    }

    /**
     * Works like the delete hold: after one second the flag flips and the timer is cleared, so a
     * longer hold does not flip it back.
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
     * The version for single user actions; helpers that make several changes or push their own
     * undo entry call replaceBindingWithoutUndo instead.
     */
    private void replaceBinding(int index, CyanMacroBinding binding) {
        pushUndo();
        replaceBindingWithoutUndo(index, binding);
        method_25426();
    }

    /**
     * Copies the list, swaps one entry and saves it; an index out of range is ignored and nothing
     * is saved.
     */
    private void replaceBindingWithoutUndo(int index, CyanMacroBinding binding) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index >= 0 && index < bindings.size()) {
            bindings.set(index, binding);
            setSettings(mod.settings().withBindings(bindings));
        }
    }

    private void renameSelectedBinding(String title) {
        CyanMacroBinding binding = selectedBinding();
        // A null or blank title becomes "Unnamed Keybind", so a cleared name field still leaves
        // the binding with a title.
        String normalizedTitle = title != null && !title.isBlank() ? title : "Unnamed Keybind";
        // Typing the same title again does nothing, so it neither saves nor uses up the single
        // undo entry.
        if (binding != null && !binding.title().equals(normalizedTitle)) {
            // Only one undo entry per name-editing session.
            if (!nameEditUndoPushed) {
                pushUndo();
                nameEditUndoPushed = true;
            }
            // The macro keeps its own id and actions and gets the new title, so the binding and
            // its macro show the same name.
            CyanMacro macro = new CyanMacro(binding.macro().id(), normalizedTitle, binding.macro().actions());
            replaceBindingWithoutUndo(selectedBindingIndex,
                    new CyanMacroBinding(binding.id(), normalizedTitle, binding.key(), binding.triggerKind(),
                    binding.repeatCount(), macro, binding.enabled()));
        }
    }

    private void moveBinding(int index, int direction) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // For example index 2 and direction -1 give target 1; removing and then inserting swaps
        // two neighbours, and a move past either end is ignored.
        int target = index + direction;
        if (index >= 0 && target >= 0 && index < bindings.size() && target < bindings.size()) {
            pushUndo();
            CyanMacroBinding binding = bindings.remove(index);
            bindings.add(target, binding);
            setSettings(mod.settings().withBindings(bindings));
            // The selection follows the moved binding, so pressing again keeps moving the same
            // entry.
            selectedBindingIndex = target;
            method_25426();
        }
    }

    private void deleteBinding(int index) {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        if (index >= 0 && index < bindings.size()) {
            // The draft is dropped by id before the binding is removed, so a later binding with
            // the same id starts from a fresh draft.
            drafts.remove(bindings.get(index).id());
            bindings.remove(index);
            setSettings(mod.settings().withBindings(bindings));
            // For example, deleting the last of three bindings while it is selected moves the
            // selection from 2 to 1; when the list becomes empty, the max with 0 keeps the index
            // at 0 instead of -1.
            selectedBindingIndex = Math.max(0, Math.min(selectedBindingIndex, bindings.size() - 1));
        }
    }

    private void moveStep(EditorDraft draft, int index, int direction) {
        int target = index + direction;
        // Same bounds rule as moveBinding, but applied to the step list of the given draft.
        if (index >= 0 && target >= 0 && index < draft.steps.size() && target < draft.steps.size()) {
            pushUndo();
            EditorStep step = draft.steps.remove(index);
            draft.steps.add(target, step);
            // The moved step stays selected at its new position before the draft is written back
            // to the binding.
            draft.selectedStepIndex = target;
            commitDraft(draft);
            method_25426();
        }
    }

    private void removeStep(EditorDraft draft, int index) {
        // The index is checked against the given draft, while deleteStep then works on the draft
        // of the selected binding.
        if (index >= 0 && index < draft.steps.size()) {
            pushUndo();
            deleteStep(index);
            method_25426();
        }
    }

    private void deleteStep(int index) {
        EditorDraft draft = selectedDraft();
        if (draft != null && index >= 0 && index < draft.steps.size()) {
            draft.steps.remove(index);
            // Pulls the selection back onto the list, for example from 4 to 3 when the fifth step
            // is removed; when the last step is removed it becomes -1.
            draft.selectedStepIndex = Math.min(draft.selectedStepIndex, draft.steps.size() - 1);
            commitDraft(draft);
        }
    }

    private CyanMacroBinding selectedBinding() {
        List<CyanMacroBinding> bindings = mod.settings().bindings();
        if (bindings.isEmpty()) {
            return null;
        }
        // Writes the clamped index back, so callers that use selectedBindingIndex after this point
        // get a valid position.
        selectedBindingIndex = clamp(selectedBindingIndex, 0, bindings.size() - 1);
        return bindings.get(selectedBindingIndex);
    }

    private EditorDraft selectedDraft() {
        CyanMacroBinding binding = selectedBinding();
        // Returns null only when there are no bindings; otherwise it makes the draft if needed.
        return binding == null ? null : ensureDraft(binding);
    }

    private EditorDraft ensureDraft(CyanMacroBinding binding) {
        // The draft is built from the binding only the first time; after that the cached draft is
        // returned even if the binding has changed, which is why undo and redo clear the cache.
        return drafts.computeIfAbsent(binding.id(), ignored -> EditorDraft.fromBinding(binding, catalog));
    }

    private void addNewKeybind() {
        List<CyanMacroBinding> bindings = new ArrayList<>(mod.settings().bindings());
        // Starts from the list size plus one and counts up until the id is unused, for example
        // with two bindings it tries "custom_3" and then "custom_4" if "custom_3" already exists.
        int index = bindings.size() + 1;
        String id;
        for (id = "custom_" + index; containsBindingId(bindings, id); id = "custom_" + index) {
            index++;
        }
        // The title uses the same number as the id, so "custom_4" is titled "New Keybind 4".
        String title = "New Keybind " + index;
        CyanMacro macro = new CyanMacro(id, title, List.of());
        // A new binding has no key yet, the "click" trigger, a repeat count of 1, an empty macro,
        // and starts enabled.
        CyanMacroBinding binding = new CyanMacroBinding(id, title, CyanKeyInput.unknown(), "click", 1, macro, true);
        // Taken after the id is chosen but before the binding is added, so undo returns to the
        // list without it.
        pushUndo();
        bindings.add(binding);
        setSettings(mod.settings().withBindings(bindings));
        // Selects the binding just added at the end of the list and creates its draft at once.
        selectedBindingIndex = bindings.size() - 1;
        ensureDraft(binding);
    }

    private void assignKeyToSelectedBinding(CyanKeyInput newKey) {
        CyanMacroBinding binding = selectedBinding();
        if (binding == null) {
            return;
        }
        // Every key assignment gets its own undo entry, even if the key is the same as before.
        pushUndo();
        replaceBindingWithoutUndo(selectedBindingIndex,
                new CyanMacroBinding(binding.id(), binding.title(), newKey, binding.triggerKind(),
                binding.repeatCount(), binding.macro(), binding.enabled()));
    }

    // Maps a GLFW key code to its Minecraft translation key.
    private String keyboardCodeName(int glfwKey) {
        String name = switch (glfwKey) {
            case 32 -> "key.keyboard.space";
            case 96 -> "key.keyboard.grave.accent";
            case 256 -> "key.keyboard.escape";
            case 257 -> "key.keyboard.enter";
            case 258 -> "key.keyboard.tab";
            case 259 -> "key.keyboard.backspace";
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
            case 341 -> "key.keyboard.left.control";
            case 342 -> "key.keyboard.left.alt";
            case 344 -> "key.keyboard.right.shift";
            case 345 -> "key.keyboard.right.control";
            case 346 -> "key.keyboard.right.alt";
            // Letters and digits are built from their codes, for example 75 gives "key.keyboard.k"
            // and 53 gives "key.keyboard.5"; any other unlisted code is added as a number, such as
            // "key.keyboard.330".
            default -> glfwKey >= 65 && glfwKey <= 90 ? "key.keyboard." + (char) (97 + (glfwKey - 65))
                    : glfwKey >= 48 && glfwKey <= 57 ? "key.keyboard." + (char) (48 + (glfwKey - 48))
                    : "key.keyboard." + glfwKey;
        };
        return name;
    }

    /**
     * Always writes to the selected binding, so the draft passed in must belong to that binding.
     */
    private void commitDraft(EditorDraft draft) {
        CyanMacroBinding binding = selectedBinding();
        if (binding != null && draft != null) {
            // Steps that toMacroAction cannot turn into an action produce an empty Optional and
            // are left out of the saved macro, but they stay in the draft.
            List<CyanMacroAction> actions = draft.steps.stream().map(step -> step.toMacroAction(catalog))
                    .flatMap(Optional::stream).toList();
            CyanMacro macro = new CyanMacro(binding.id(), binding.title(), actions);
            // A trigger index outside the catalog's list keeps the binding's current trigger
            // instead of failing.
            String triggerKind = draft.triggerIndex >= 0 && draft.triggerIndex < catalog.triggerTypes().size()
                    ? catalog.triggerTypes().get(draft.triggerIndex).id()
                    : binding.triggerKind();
            replaceBindingWithoutUndo(selectedBindingIndex,
                    new CyanMacroBinding(binding.id(), binding.title(), binding.key(), triggerKind, draft.repeatCount,
                    macro, binding.enabled()));
        }
    }

    // Keeps at most 64 undo entries; any new edit invalidates the redo history.
    private void pushUndo() {
        // Stores the current settings object itself as the snapshot; when a 65th entry is added,
        // the oldest one is removed.
        undoStack.add(mod.settings());
        if (undoStack.size() > 64) {
            undoStack.remove(0);
        }
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current state goes onto the redo stack first, so redo can bring it back.
        redoStack.add(mod.settings());
        CyanKeysSettings previous = undoStack.remove(undoStack.size() - 1);
        setSettings(previous);
        // Cached drafts describe the settings being replaced, so they are dropped and rebuilt from
        // the restored bindings when next used.
        drafts.clear();
        // For example, going back to a list of two bindings while index 4 is selected moves the
        // selection to 1.
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        method_25426();
    }

    private void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        // Pushes onto the undo stack directly instead of calling pushUndo, so the rest of the redo
        // stack is kept and the 64-entry limit is not checked here.
        undoStack.add(mod.settings());
        CyanKeysSettings next = redoStack.remove(redoStack.size() - 1);
        setSettings(next);
        drafts.clear();
        selectedBindingIndex = Math.min(selectedBindingIndex, Math.max(0, mod.settings().bindings().size() - 1));
        method_25426();
    }

    /**
     * Every edit, undo and redo is saved straight away through CyanKeysQuiltLocalSettingsStore,
     * not only when the screen closes.
     */
    private void setSettings(CyanKeysSettings settings) {
        mod.settings(settings);
        CyanKeysQuiltLocalSettingsStore.save(settings);
    }

    private boolean containsBindingId(List<CyanMacroBinding> bindings, String id) {
        return bindings.stream().anyMatch(binding -> binding.id().equals(id));
    }

    private List<class_1799> filteredItems(String query) {
        // A null query counts as empty; the query is lowercased and trimmed, and an empty query
        // keeps every item.
        String normalized = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        List<class_1799> stacks = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            class_1799 stack = item.method_7854();
            // Skips items whose stack returns true from method_7960, so they never appear in the
            // list.
            if (stack.method_7960()) {
                continue;
            }
            String id = class_7923.field_41178.method_10221(item).toString();
            // A plain substring match on the lowercased id text, for example "ston" keeps any id
            // that contains "ston".
            if (!normalized.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(normalized)) {
                continue;
            }
            stacks.add(stack);
        }
        return stacks;
    }

    private Optional<class_1799> selectedItemStack(String itemId) {
        // Returns empty for a null or blank id, for text that method_12829 cannot parse, for an id
        // that is not registered, and for a stack that returns true from method_7960.
        if (itemId != null && !itemId.isBlank()) {
            class_2960 id = class_2960.method_12829(itemId);
            if (id != null && class_7923.field_41178.method_10235().contains(id)) {
                class_1799 stack = class_7923.field_41178.method_63535(id).method_7854();
                return stack.method_7960() ? Optional.empty() : Optional.of(stack);
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    private void drawMiniItem(QuiltGuiGraphicsContext context, Optional<class_1799> stack, int x, int y) {
        // Draws an 18-pixel box with a border and puts the item 1 pixel in from its top-left
        // corner.
        context.fill(x, y, x + 18, y + 18, -1440735200);
        drawBorder(context, x, y, 18, 18, -1437248171);
        stack.ifPresent(itemStack -> context.drawItemWithoutEntity(itemStack, x + 1, y + 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step, SlotTarget target) {
        // The index is clamped to the catalog's range, so an old or too large container index
        // falls back to the first or last entry.
        return catalog.containerTypes()
                .get(clamp(step.containerIndex(target), 0, catalog.containerTypes().size() - 1));
    }

    private CyanTargetContainerType selectedContainer(EditorStep step) {
        // Callers that don't name a side get the TARGET container.
        return selectedContainer(step, SlotTarget.TARGET);
    }

    private class_2561 containerButtonLabel(CyanTargetContainerType type, EditorStep step) {
        if (type.configurable()) {
            // A configurable container shows its size instead of a name, for example "9x3" for 9
            // columns and 3 rows.
            return class_2561.method_43470(step.customColumns + "x" + step.customRows);
        }
        return tr(type.translationKey());
    }

    private class_2561 slotScopeLabel(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? containerButtonLabel(selectedContainer(step, target), step)
                : tr("screen.cyankeys.container.player_inventory");
    }

    private CyanInventoryScope sourceScope(EditorStep step) {
        // For steps that are not transfers, the source is always the player inventory and the
        // target is always a container.
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.SOURCE) : CyanInventoryScope.PLAYER;
    }

    private CyanInventoryScope targetScope(EditorStep step) {
        return isTransferStep(step) ? scopeForContainer(step, SlotTarget.TARGET) : CyanInventoryScope.CONTAINER;
    }

    private CyanInventoryScope scopeForContainer(EditorStep step, SlotTarget target) {
        // A transfer side counts as the player inventory only when the chosen container has the id
        // "player_inventory".
        return "player_inventory".equals(selectedContainer(step, target).id()) ? CyanInventoryScope.PLAYER
                : CyanInventoryScope.CONTAINER;
    }

    private boolean isTransferStep(EditorStep step) {
        // Checks the action index against the catalog first, so a stale index means the step is
        // not a transfer instead of throwing.
        return step.actionIndex >= 0 && step.actionIndex < catalog.actionTypes().size()
                && "transfer".equals(catalog.actionTypes().get(step.actionIndex).id());
    }

    private int targetSlotCount(EditorStep step, SlotTarget target) {
        CyanTargetContainerType type = selectedContainer(step, target);
        if (type.configurable()) {
            // For example, 9 custom columns by 3 custom rows give 27 slots.
            return step.customColumns * step.customRows;
        }
        return type.columns() * type.rows();
    }

    // The player inventory exposes 46 slots (hotbar, main, armor, offhand, crafting).
    private int slotCount(CyanInventoryScope scope, EditorStep step, SlotTarget target) {
        return scope == CyanInventoryScope.CONTAINER ? targetSlotCount(step, target) : 46;
    }

    private void clampTargetSlot(EditorStep step) {
        // Removes selected slots that no longer exist after a scope or container change, for
        // example switching from 27 slots to 9 drops slots 9 to 26.
        clampSlots(step.sourceSlots, slotCount(sourceScope(step), step, SlotTarget.SOURCE));
        clampSlots(step.targetSlots, slotCount(targetScope(step), step, SlotTarget.TARGET));
        // The single-slot fields copy the first remaining selection, or -1 when nothing is left.
        step.sourceSlot = step.sourceSlots.isEmpty() ? -1 : step.sourceSlots.get(0);
        step.targetSlot = step.targetSlots.isEmpty() ? -1 : step.targetSlots.get(0);
    }

    private void clampSlots(List<Integer> slots, int slotCount) {
        // Changes the list that is passed in, keeping only slots from 0 up to slotCount minus 1.
        slots.removeIf(slot -> slot < 0 || slot >= slotCount);
    }

    private String sourceLocationName(int slot) {
        // Splits the 46 player slots into ranges: 0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand,
        // 41-45 crafting; any other number falls back to "player".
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
        // A region is named only when exactly one player slot is chosen; no slots or several slots
        // give "player".
        return slots.size() == 1 ? sourceLocationName(slots.get(0)) : "player";
    }

    private String transferSummary(EditorStep step) {
        return containerButtonLabel(selectedContainer(step, SlotTarget.SOURCE), step).getString() + " -> "
                + containerButtonLabel(selectedContainer(step, SlotTarget.TARGET), step).getString();
    }

    private String slotSelectionSummary(EditorStep step, SlotTarget target) {
        List<Integer> slots = step.slots(target);
        CyanSlotSelectionMode mode = step.slotMode(target);
        if (mode != CyanSlotSelectionMode.NONE && !slots.isEmpty()) {
            // Hotbar slots are joined by joinHotbarSlots and all other slot lists by joinSlots.
            String joined = target == SlotTarget.HOTBAR ? joinHotbarSlots(slots) : joinSlots(slots);
            return switch (mode) {
                case ALL -> "All " + joined;
                // A single ANY slot shows only the slot text, while several show "Any of" before
                // the list.
                case ANY -> slots.size() == 1 ? joined : "Any of " + joined;
                // The guard above already rules out NONE, but the switch expression still needs
                // this case to cover every mode.
                case NONE -> "Any";
            };
        }
        return "Any";
    }

    private String playerOptionsSummary(EditorStep step) {
        // Counts the seven layer flags, so a step with only the cape and hat shown gives "2/7 skin
        // layers, right main hand".
        int enabledLayers = 0;
        enabledLayers += step.skinCape ? 1 : 0;
        enabledLayers += step.skinJacket ? 1 : 0;
        enabledLayers += step.skinLeftSleeve ? 1 : 0;
        enabledLayers += step.skinRightSleeve ? 1 : 0;
        enabledLayers += step.skinLeftPants ? 1 : 0;
        enabledLayers += step.skinRightPants ? 1 : 0;
        enabledLayers += step.skinHat ? 1 : 0;
        // Any hand value other than LEFT is shown as "right".
        String hand = step.mainHand == CyanPlayerMainHand.LEFT ? "left" : "right";
        return enabledLayers + "/7 skin layers, " + hand + " main hand";
    }

    private String animationModeSummary(EditorStep step) {
        // Gives a display word for each of the three animation modes.
        return switch (step.animationMode) {
            case TOGGLE -> "Toggle";
            case ENABLE -> "Enable";
            case DISABLE -> "Disable";
        };
    }
}
