/*
 * Keeps one Minecraft key code per constant and wraps it as a keyboard CyanKeyInput for use as a
 * default binding.
 */
package dev.brinonix.cyancore.api.keybind;

/**
 * Named keyboard keys used as defaults.
 */
public enum CyanKey {
    GRAVE("key.keyboard.grave.accent");

    private final String code;

    CyanKey(String code) {
        this.code = code;
    }

    public CyanKeyInput input() {
        return CyanKeyInput.keyboard(code);
    }
}
