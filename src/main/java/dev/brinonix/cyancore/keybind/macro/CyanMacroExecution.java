package dev.brinonix.cyancore.keybind.macro;

import java.util.List;
import java.util.Optional;

/**
 * The results of one macro run, in action order.
 */
public record CyanMacroExecution(String macroId, List<CyanMacroResult> results) {
    public CyanMacroExecution {
        results = List.copyOf(results);
    }

    /**
     * A run that failed before any action, with this message.
     */
    public static CyanMacroExecution failure(String macroId, String message) {
        return new CyanMacroExecution(macroId, List.of(CyanMacroResult.failure(message)));
    }

    public boolean success() {
        return firstFailure().isEmpty();
    }

    public Optional<CyanMacroResult> firstFailure() {
        return results.stream().filter(result -> !result.success()).findFirst();
    }
}
