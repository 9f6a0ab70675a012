package dev.brinonix.cyancore.api.keybind;

/**
 * Registry of plain key mappings, each running an action when pressed.
 */
public interface CyanKeybinds {
    void register(String id, CyanKeyInput defaultInput, Runnable action);
}
