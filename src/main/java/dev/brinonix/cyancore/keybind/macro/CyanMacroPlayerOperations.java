package dev.brinonix.cyancore.keybind.macro;

/**
 * Player operations a platform performs on the live game.
 */
public interface CyanMacroPlayerOperations {
    CyanMacroResult setPlayerOptions(CyanPlayerOptions options);

    CyanMacroResult swingHand(CyanPlayerHand hand);

    CyanMacroResult selectHotbarSlot(int slot);

    CyanMacroResult applyAnimation(CyanPlayerAnimation animation, CyanPlayerAnimationMode mode);
}
