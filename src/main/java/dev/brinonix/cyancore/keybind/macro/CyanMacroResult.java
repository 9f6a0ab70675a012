package dev.brinonix.cyancore.keybind.macro;

/**
 * Outcome of one macro action; a skipped action counts as a success, so the macro goes on.
 */
public record CyanMacroResult(boolean success, boolean skipped, String message) {
    public static CyanMacroResult success(String message) {
        return new CyanMacroResult(true, false, message);
    }

    public static CyanMacroResult skipped(String message) {
        return new CyanMacroResult(true, true, message);
    }

    public static CyanMacroResult failure(String message) {
        return new CyanMacroResult(false, false, message);
    }
}
