package dev.brinonix.cyancore.keybind.settings;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;

import java.util.List;

/**
 * Stored keybind settings; null keys are kept for the mod to default.
 */
public record CyanKeybindSettings(
        boolean enabled,
        CyanKeyInput menuKey,
        CyanKeyInput toggleKey,
        List<CyanMacroBinding> bindings
) {
    public CyanKeybindSettings {
        bindings = List.copyOf(bindings);
    }
}
