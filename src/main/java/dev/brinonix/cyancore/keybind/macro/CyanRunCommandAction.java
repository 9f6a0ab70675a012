/*
 * Runs through the inventory operations, not the player operations, and returns their result, or
 * the no-player failure when they are absent.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Sends a command to the server.
 */
public record CyanRunCommandAction(String command) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.inventoryOperations()
                .map(operations -> operations.runCommand(command))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
