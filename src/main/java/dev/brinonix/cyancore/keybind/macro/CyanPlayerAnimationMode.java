package dev.brinonix.cyancore.keybind.macro;

/**
 * Whether a pose action toggles, enables or disables the pose.
 */
public enum CyanPlayerAnimationMode {
    TOGGLE,
    ENABLE,
    DISABLE
}
