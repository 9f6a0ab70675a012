package dev.brinonix.cyancore.api.keybind;

/**
 * A keyboard key or mouse button by its Minecraft code, such as "key.keyboard.k" or "key.mouse.0".
 */
public record CyanKeyInput(Type type, String code) {
    private static final String UNKNOWN_CODE = "key.keyboard.unknown";

    /**
     * Input device of a key.
     */
    public enum Type {
        KEYBOARD,
        MOUSE
    }

    public static CyanKeyInput keyboard(String code) {
        return new CyanKeyInput(Type.KEYBOARD, code);
    }

    public static CyanKeyInput mouse(String code) {
        return new CyanKeyInput(Type.MOUSE, code);
    }

    /**
     * No key assigned, under Minecraft's own code for it.
     */
    public static CyanKeyInput unknown() {
        return keyboard(UNKNOWN_CODE);
    }

    public boolean isUnknown() {
        return code == null || UNKNOWN_CODE.equals(code);
    }
}
