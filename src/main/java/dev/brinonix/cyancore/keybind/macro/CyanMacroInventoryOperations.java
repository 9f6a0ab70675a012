package dev.brinonix.cyancore.keybind.macro;

/**
 * Inventory and chat operations a platform performs on the live game; checked errors come back
 * as failed or skipped results.
 */
public interface CyanMacroInventoryOperations {
    /**
     * Moves up to maxCount items; Integer.MAX_VALUE means no cap.
     */
    CyanMacroResult moveStack(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to, int maxCount);

    /**
     * Moves the stack when the target can take it, otherwise exchanges the two stacks.
     */
    CyanMacroResult swapStacks(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to);

    CyanMacroResult dropStack(CyanMacroContext context, CyanSlotReference from);

    CyanMacroResult sendChatMessage(String message);

    CyanMacroResult runCommand(String command);
}
