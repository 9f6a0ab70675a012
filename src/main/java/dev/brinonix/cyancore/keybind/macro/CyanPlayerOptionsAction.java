/*
 * Passes the stored options to the context's player operations and returns their result, or the
 * shared no-player failure when those operations are absent.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Sets the player's skin layers and main hand.
 */
public record CyanPlayerOptionsAction(CyanPlayerOptions options) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.playerOperations()
                .map(operations -> operations.setPlayerOptions(options))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
