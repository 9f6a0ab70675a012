package dev.brinonix.cyancore.keybind.editor;

import java.util.List;

/**
 * An action the editor palette offers, with its parameters in card order.
 */
public record CyanKeyActionType(String id, String translationKey, String descriptionKey,
                                List<CyanKeyActionParameter> parameters, boolean usesContainerSlots,
                                boolean usesItemFilter, boolean usesDelayTicks) {
}
