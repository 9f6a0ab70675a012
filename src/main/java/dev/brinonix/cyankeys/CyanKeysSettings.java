package dev.brinonix.cyankeys;

import dev.brinonix.cyancore.api.keybind.CyanKey;
import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.settings.CyanKeybindSettings;

import java.util.List;
import java.util.Objects;

/**
 * Settings owned by the cyankeys macro runtime.
 *
 * @param enabled whether macro execution is enabled
 * @param menuKey key that opens the cyankeys config screen
 * @param toggleKey key that toggles macro execution
 * @param bindings user-configured key-to-macro bindings
 */
public record CyanKeysSettings(
        boolean enabled,
        CyanKeyInput menuKey,
        CyanKeyInput toggleKey,
        List<CyanMacroBinding> bindings
) {
    /**
     * Creates settings, defaulting missing keys and copying the bindings.
     */
    public CyanKeysSettings {
        // A null key falls back to the same defaults that defaults() uses, so a stored config
        // without keys still loads.
        if (menuKey == null) {
            menuKey = CyanKey.GRAVE.input();
        }
        if (toggleKey == null) {
            toggleKey = CyanKeyInput.keyboard("key.keyboard.k");
        }
        // Unlike the keys, null bindings are rejected; the list is then copied into an immutable
        // list, so later changes to the caller's list do not leak in, and a list that holds null
        // elements throws.
        Objects.requireNonNull(bindings, "bindings");
        bindings = List.copyOf(bindings);
    }

    /**
     * Returns default cyankeys settings.
     */
    public static CyanKeysSettings defaults() {
        // The starter macro moves the stack in player inventory slot 0 to slot 8.
        CyanMacro starterMacro = new CyanMacro(
                "move_hotbar_0_to_8",
                "Move hotbar slot 0 to slot 8",
                List.of(new CyanMoveStackAction(
                        new CyanSlotReference(CyanInventoryScope.PLAYER, 0),
                        new CyanSlotReference(CyanInventoryScope.PLAYER, 8)
                ))
        );
        // The starter binding uses an unknown key and the "click" trigger with a count of 1, so it
        // exists but stays unbound until the user assigns a key.
        return new CyanKeysSettings(
                true,
                CyanKey.GRAVE.input(),
                CyanKeyInput.keyboard("key.keyboard.k"),
                List.of(new CyanMacroBinding(
                        "move_hotbar_0_to_8",
                        "Move hotbar slot 0 to slot 8",
                        CyanKeyInput.unknown(),
                        "click",
                        1,
                        starterMacro,
                        false
                ))
        );
    }

    /**
     * Returns a copy with a changed enabled flag.
     */
    public CyanKeysSettings withEnabled(boolean enabled) {
        // Goes through the canonical constructor again, so the bindings are re-copied; List.copyOf
        // may return the same list when it is already immutable.
        return new CyanKeysSettings(enabled, menuKey, toggleKey, bindings);
    }

    /**
     * Returns a copy with changed bindings.
     */
    public CyanKeysSettings withBindings(List<CyanMacroBinding> bindings) {
        return new CyanKeysSettings(enabled, menuKey, toggleKey, bindings);
    }

    /**
     * Converts these settings to the shared keybind settings model.
     */
    public CyanKeybindSettings toShared() {
        return new CyanKeybindSettings(enabled, menuKey, toggleKey, bindings);
    }

    /**
     * Creates settings from the shared keybind settings model.
     */
    public static CyanKeysSettings fromShared(CyanKeybindSettings settings) {
        Objects.requireNonNull(settings, "settings");
        // Null keys from the shared model are replaced with the defaults by the constructor above.
        return new CyanKeysSettings(settings.enabled(), settings.menuKey(), settings.toggleKey(), settings.bindings());
    }
}
