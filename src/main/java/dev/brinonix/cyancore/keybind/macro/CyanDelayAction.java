package dev.brinonix.cyancore.keybind.macro;

/**
 * Waits the given ticks; the scheduler that runs the macro does the waiting, so performing it
 * only succeeds.
 */
public record CyanDelayAction(int ticks) implements CyanMacroAction {
    @Override
    public CyanMacroResult perform(CyanMacroContext context) {
        return CyanMacroResult.success("Wait " + ticks + " tick(s)");
    }
}
