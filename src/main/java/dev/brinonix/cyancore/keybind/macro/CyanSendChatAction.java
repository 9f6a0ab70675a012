/*
 * Goes through the inventory operations, which also carry chat, and returns their result, or the
 * no-player failure when they are absent.
 */
package dev.brinonix.cyancore.keybind.macro;

/**
 * Sends a chat message.
 */
public record CyanSendChatAction(String message) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return context.inventoryOperations()
                .map(operations -> operations.sendChatMessage(message))
                .orElseGet(CyanMacroActions::unavailable);
    }
}
