/*
 * Hands the pose and mode to the context's player operations and returns their result, or the
 * shared no-player failure when the context has none.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Toggles, enables or disables a player pose.
 */
public record CyanPlayerAnimationAction(CyanPlayerAnimation animation, CyanPlayerAnimationMode mode)
        implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.playerOperations()
                .map(operations -> operations.applyAnimation(animation, mode))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
