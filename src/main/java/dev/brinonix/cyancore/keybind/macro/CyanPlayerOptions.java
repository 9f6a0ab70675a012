package dev.brinonix.cyancore.keybind.macro;

/**
 * The skin layers shown and the main hand.
 */
public record CyanPlayerOptions(
        boolean cape,
        boolean jacket,
        boolean leftSleeve,
        boolean rightSleeve,
        boolean leftPants,
        boolean rightPants,
        boolean hat,
        CyanPlayerMainHand mainHand
) {
    /**
     * Every layer shown, right main hand.
     */
    public static CyanPlayerOptions defaults() {
        return new CyanPlayerOptions(true, true, true, true, true, true, true, CyanPlayerMainHand.RIGHT);
    }
}
