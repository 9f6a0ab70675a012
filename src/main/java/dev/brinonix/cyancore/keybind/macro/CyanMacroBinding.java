package dev.brinonix.cyancore.keybind.macro;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;

/**
 * A key bound to a macro, with the trigger kind ("click", "toggle", "repeat", "toggle_repeat",
 * "hold_repeat") that decides when the macro runs.
 */
public record CyanMacroBinding(
        String id,
        String title,
        CyanKeyInput key,
        String triggerKind,
        int repeatCount,
        CyanMacro macro,
        boolean enabled
) {
    /**
     * Only an enabled binding with a key is polled.
     */
    public boolean canRegisterKeybind() {
        return enabled && !key.isUnknown();
    }
}
