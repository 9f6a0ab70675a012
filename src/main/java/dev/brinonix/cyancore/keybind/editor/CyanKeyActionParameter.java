package dev.brinonix.cyancore.keybind.editor;

/**
 * One parameter of an action type; the id keys the step's expanded-card state.
 */
public record CyanKeyActionParameter(String id, CyanKeyActionParameterKind kind, String translationKey,
                                     String descriptionKey) {
}
