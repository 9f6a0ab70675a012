/*
 * Each public operation takes a Minecraft object and reaches its members through the method and
 * field helpers. Any reflective or runtime failure becomes a failure result instead of an
 * exception. The helpers try names in the order given, so a member found under its Mojang name
 * wins. applyAnimation picks a flag, pose or fall-flying path for each animation. Every path first
 * works out the target state with enabled() from the current state and the mode, then writes that
 * state.
 */
package dev.brinonix.cyankeys;

import dev.brinonix.cyancore.keybind.macro.CyanMacroResult;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Player operations shared by every platform. Each receives its platform's own Minecraft objects
 * and reaches the game by reflection, looking a member up under its Mojang name first and its
 * intermediary name second. Enum constants (skin parts, arms, hands, poses) are taken by their
 * position in the game's enum, which both namings share.
 */
public final class CyanPlayerMacroReflection {
    /**
     * These are indices into the constants of the enum that setPose takes; CRAWL sets the constant
     * at 3 when enabling and the one at 0 when disabling.
     */
    private static final int STANDING_POSE = 0;
    private static final int SWIMMING_POSE = 3;

    private CyanPlayerMacroReflection() {
    }

    /**
     * Shows or hides the seven skin layers in the game's order (cape, jacket, left and right sleeve,
     * left and right pants leg, hat), then sets the main hand.
     */
    public static CyanMacroResult setPlayerOptions(Object client, CyanPlayerOptions options) {
        try {
            // getField finds only public fields, so the options field must be public under one of
            // the two names.
            Object gameOptions = field(client, "options", "field_1690").get(client);
            Method toggle = method(gameOptions, 2, "toggleModelPart", "method_1635");
            // The enum class comes from toggleModelPart's own parameter type, so this works under
            // either naming without a class name.
            Object[] parts = toggle.getParameterTypes()[0].getEnumConstants();
            boolean[] shown = {options.cape(), options.jacket(), options.leftSleeve(), options.rightSleeve(),
                    options.leftPants(), options.rightPants(), options.hat()};
            // Part i of the game's enum is paired with shown[i], seven in all. An enum with fewer
            // constants throws an index error, which becomes a failure result after the earlier
            // parts have already been set.
            for (int part = 0; part < shown.length; part++) {
                toggle.invoke(gameOptions, parts[part], shown[part]);
            }
            Object mainHand = method(gameOptions, 0, "mainHand", "method_42552").invoke(gameOptions);
            // The current arm is read only to find its enum class; its value is not used.
            Object arm = method(mainHand, 0, "get", "method_41753").invoke(mainHand);
            // HumanoidArm: LEFT, RIGHT.
            Object[] arms = ((Enum<?>) arm).getDeclaringClass().getEnumConstants();
            method(mainHand, 1, "set", "method_41748").invoke(mainHand, arms[options.mainHand() == CyanPlayerMainHand.LEFT ? 0 : 1]);
            return CyanMacroResult.success("Updated player options");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return CyanMacroResult.failure("Player options are not available: " + exception);
        }
    }

    public static CyanMacroResult swingHand(Object player, CyanPlayerHand hand) {
        if (player == null) {
            return CyanMacroResult.failure("Minecraft client is not ready for player macros");
        }
        try {
            // The lookup uses parameter count only, so the first public one-argument swing found
            // is the one called.
            Method swing = method(player, 1, "swing", "method_6104");
            // InteractionHand: MAIN_HAND, OFF_HAND.
            swing.invoke(player, swing.getParameterTypes()[0].getEnumConstants()[hand == CyanPlayerHand.OFF ? 1 : 0]);
            // Locale.ROOT keeps the lowercased name the same whatever the default locale is.
            return CyanMacroResult.success("Swung " + hand.name().toLowerCase(Locale.ROOT) + " hand");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return CyanMacroResult.failure("Hand swing is not available: " + exception);
        }
    }

    /**
     * Takes a hotbar index from 0 to 8; newer games have setSelectedSlot, older ones the field.
     */
    public static CyanMacroResult selectHotbarSlot(Object inventory, int slot) {
        // This check runs before any reflection. For example, 9 fails here, while 0 succeeds and
        // is reported as slot 1.
        if (slot < 0 || slot > 8) {
            return CyanMacroResult.failure("Hotbar slot is out of range: " + slot);
        }
        try {
            try {
                method(inventory, 1, "setSelectedSlot", "method_61496").invoke(inventory, slot);
            } catch (NoSuchMethodException exception) {
                field(inventory, "selected", "field_7545").setInt(inventory, slot);
            }
            return CyanMacroResult.success("Selected hotbar slot " + (slot + 1));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return CyanMacroResult.failure("Hotbar selection is not available: " + exception);
        }
    }

    /**
     * Crawling is the swimming pose, set directly; the other animations are the player's own flags.
     */
    public static CyanMacroResult applyAnimation(Object player, CyanPlayerAnimation animation, CyanPlayerAnimationMode mode) {
        if (player == null) {
            return CyanMacroResult.failure("Minecraft client is not ready for player macros");
        }
        try {
            // The switch covers every animation, and its value is the state the chosen helper has
            // just set.
            boolean enabled = switch (animation) {
                case SNEAK -> setFlag(player, mode, "isShiftKeyDown", "method_5715", "setShiftKeyDown", "method_5660");
                case SPRINT -> setFlag(player, mode, "isSprinting", "method_5624", "setSprinting", "method_5728");
                case SWIM -> setFlag(player, mode, "isSwimming", "method_5681", "setSwimming", "method_5796");
                case CRAWL -> setCrawling(player, mode);
                case FALL_FLY -> setFallFlying(player, mode);
            };
            return CyanMacroResult.success(animation.name().toLowerCase(Locale.ROOT) + (enabled ? " enabled" : " disabled"));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return CyanMacroResult.failure("Player animation is not available: " + exception);
        }
    }

    private static boolean setFlag(Object player, CyanPlayerAnimationMode mode, String getter, String intermediaryGetter,
            String setter, String intermediarySetter) throws ReflectiveOperationException {
        // The getter's result is unboxed, so a null result throws NullPointerException, which
        // becomes a failure result.
        boolean enabled = enabled(mode, (Boolean) method(player, 0, getter, intermediaryGetter).invoke(player));
        method(player, 1, setter, intermediarySetter).invoke(player, enabled);
        return enabled;
    }

    private static boolean setCrawling(Object player, CyanPlayerAnimationMode mode) throws ReflectiveOperationException {
        Method setPose = method(player, 1, "setPose", "method_18380");
        Object[] poses = setPose.getParameterTypes()[0].getEnumConstants();
        // Identity comparison is enough here because each enum constant is a single instance.
        boolean enabled = enabled(mode, method(player, 0, "getPose", "method_18376").invoke(player) == poses[SWIMMING_POSE]);
        setPose.invoke(player, poses[enabled ? SWIMMING_POSE : STANDING_POSE]);
        return enabled;
    }

    private static boolean setFallFlying(Object player, CyanPlayerAnimationMode mode) throws ReflectiveOperationException {
        boolean enabled = enabled(mode, (Boolean) method(player, 0, "isFallFlying", "method_6128").invoke(player));
        // Enabling calls the start method and disabling calls the stop method, both with no
        // arguments.
        method(player, 0, enabled ? "startFallFlying" : "stopFallFlying", enabled ? "method_23669" : "method_23670").invoke(player);
        return enabled;
    }

    private static boolean enabled(CyanPlayerAnimationMode mode, boolean current) {
        // For example, TOGGLE with current true gives false, while ENABLE gives true whatever the
        // current state.
        return switch (mode) {
            case TOGGLE -> !current;
            case ENABLE -> true;
            case DISABLE -> false;
        };
    }

    /**
     * The first public method, declared or inherited, with one of the names (in the order given) and
     * the given number of parameters.
     */
    private static Method method(Object target, int parameterCount, String... names) throws NoSuchMethodException {
        // The names form the outer loop, so any match for the first name beats a match for the
        // second. getMethods lists public members only, inherited ones included, and parameter
        // types are not compared.
        for (String name : names) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + String.join("/", names));
    }

    private static Field field(Object target, String... names) throws NoSuchFieldException {
        for (String name : names) {
            try {
                // getField also searches public fields inherited from superclasses and interfaces.
                return target.getClass().getField(name);
            } catch (NoSuchFieldException exception) {
                // Try the next name.
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + String.join("/", names));
    }
}
