package dev.brinonix.cyancore.keybind.macro;

/**
 * One step of a macro, performed through the context's inventory and player operations.
 */
public interface CyanMacroAction {
    CyanMacroResult perform(CyanMacroContext context);
}
