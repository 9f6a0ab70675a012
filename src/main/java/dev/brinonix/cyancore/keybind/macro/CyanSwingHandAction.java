/*
 * Passes the hand to the player operations and returns their result, or the no-player failure when
 * the context has none.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Swings one of the player's hands.
 */
public record CyanSwingHandAction(CyanPlayerHand hand) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.playerOperations()
                .map(operations -> operations.swingHand(hand))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
