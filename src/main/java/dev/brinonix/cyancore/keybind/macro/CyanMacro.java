package dev.brinonix.cyancore.keybind.macro;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of actions.
 */
public record CyanMacro(String id, String title, List<CyanMacroAction> actions) {
    public CyanMacro {
        actions = CyanMacroActions.copy(actions);
    }

    /**
     * Performs the actions in order at once, delays included, and stops at the first failure.
     */
    public CyanMacroExecution run(CyanMacroContext context) {
        List<CyanMacroResult> results = new ArrayList<>();
        for (CyanMacroAction action : actions) {
            CyanMacroResult result = action.perform(context);
            results.add(result);
            if (!result.success()) {
                break;
            }
        }
        return new CyanMacroExecution(id, results);
    }
}
