package dev.brinonix.cyancore.keybind.editor;

/**
 * A trigger kind a binding can use; the id is stored as the binding's triggerKind.
 */
public record CyanKeybindTriggerType(String id, String translationKey, String descriptionKey) {
}
