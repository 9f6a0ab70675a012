/*
 * Client entry point that builds the shared runtime, attaches feedback sinks, stored settings, a
 * macro context supplier and a screen opener to a CyanKeysMod, and then registers client commands
 * and keybinds from the runtime's registries. The keybind map is filled once during registration
 * and read on every tick. At the end of each client tick the runtime's tick event fires first.
 * Queued keybind presses then run their actions. Macro bindings are polled straight from GLFW, and
 * runtime tasks run last. Macro keys are turned from names like key.keyboard.k into GLFW codes,
 * and macroKeyState keeps each binding's edge and toggle state between ticks.
 */
package dev.brinonix.cyankeys.platform.fabric;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.platform.fabric.FabricCyanBootstrap;
import dev.brinonix.cyancore.platform.fabric.FabricCyanRuntime;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysFabricClient implements ClientModInitializer {

    /**
     * The one category shared by every keybind created in registerKeybinds, built from the
     * identifier cyankeys:keys.
     */
    private static final class_304.class_11900 KEY_CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("cyankeys", "keys"));

    /** CyanKeys custom keybinds, mapped to their bound actions. Macro keybinds
     *  are handled separately through the press-state poll below. */
    private final Map<class_304, Runnable> keybindActions = new LinkedHashMap<>();
    /** Per-macro [wasDown, toggleActive] press state for the macro poll. */
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();

    /**
     * Settings, the context supplier and the screen sink are attached before mod.init(runtime).
     * Keybinds are registered after it because registerKeybinds reads the action registry at once
     * and only sees actions present by then.
     */
    @Override
    public void onInitializeClient() {
        // The cast to the Fabric runtime gives access to the feedback, screen, command, keybind
        // and event hooks used below.
        FabricCyanRuntime runtime = (FabricCyanRuntime) FabricCyanBootstrap
                .fromGeneratedMetadata(CyanKeysFabricClient.class)
                .buildRuntime();
        configureFeedback(runtime);
        CyanKeysMod mod = new CyanKeysMod();
        // Stored settings replace the mod's own only when the file exists and decodes. Otherwise
        // the mod keeps the settings it was created with.
        CyanKeysLocalSettingsStore.load().ifPresent(mod::settings);
        mod.contextSupplier(this::currentMacroContext);
        // Shares this instance with CyanKeysScreens, so the Mod Menu factory works on the same mod
        // instead of the fallback instance created there.
        CyanKeysScreens.mod(mod);
        runtime.fabricScreens().openSink(screen -> CyanKeysScreens.open(screen, mod));

        mod.init(runtime);
        registerCommands(runtime);
        registerKeybinds(runtime);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            runtime.fabricEvents().fireClientTick(client);
            keybindActions.forEach((binding, action) -> {
                // Each call consumes one pending press, so looping runs the action once per press
                // since the last tick. For example, two quick presses run it twice.
                while (binding.method_1436()) {
                    action.run();
                }
            });
            // Macros are skipped while the game is paused or a screen other than a container's is
            // open, such as chat; press state is not updated then, so a press spanning the pause is
            // seen as still held afterwards.
            if (!client.method_1493() && (client.field_1755 == null || client.field_1755 instanceof class_465)) {
                tickMacroBindings(client, mod, runtime);
            }
            // Runtime tasks run after the keybind and macro handling of the same tick.
            runtime.tickTasks();
        });
    }

    /**
     * Info messages go through the chat path in green; warnings and errors go through the action
     * bar path in yellow and red, using section-sign colour codes.
     */
    private void configureFeedback(FabricCyanRuntime runtime) {
        runtime.fabricFeedback().infoSink(message -> sendChatMessage("\u00A7a" + message));
        runtime.fabricFeedback().warnSink(message -> sendActionBarMessage("\u00A7e" + message));
        runtime.fabricFeedback().errorSink(message -> sendActionBarMessage("\u00A7c" + message));
    }

    private void registerCommands(FabricCyanRuntime runtime) {
        // The registry is read when the registration callback fires. Each command gets two forms:
        // the bare literal runs with empty input, and the literal followed by text passes the
        // whole rest of the line. For example, "/name a b c" passes "a b c".
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> runtime.fabricCommands()
                .registeredCommands()
                .forEach((name, command) -> dispatcher.register(
                        ClientCommandManager.literal(name)
                                .executes(context -> command.run(() -> ""))
                                .then(
                                        ClientCommandManager.argument("input", StringArgumentType.greedyString())
                                                .executes(context -> command.run(
                                                        () -> StringArgumentType.getString(context, "input")))))));
    }

    /**
     * Called through the supplier handed to the mod, so each call builds the context from the
     * client's state at that moment.
     */
    private CyanMacroContext currentMacroContext() {
        return dev.brinonix.cyankeys.platform.quilt.QuiltCyanInventories.currentContext(class_310.method_1551());
    }

    private void registerKeybinds(FabricCyanRuntime runtime) {
        // Each action becomes a vanilla binding with the translation key key.cyankeys.<actionId>
        // and its default input. An unknown input yields code -1. The binding becomes the key of
        // its action in keybindActions.
        runtime.fabricKeybinds().registeredActions().forEach((actionId, action) -> {
            class_304 binding = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY));
            keybindActions.put(binding, action.action());
        });
    }

    private class_3675.class_307 inputType(CyanKeyInput input) {
        // Any type other than MOUSE is treated as a keyboard key.
        return input.type() == CyanKeyInput.Type.MOUSE ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668;
    }

    /** Resolves a key input to its GLFW code, or -1 when it is unknown. */
    private int inputCode(CyanKeyInput input) {
        if (input.isUnknown()) {
            return -1;
        }
        // Lower-casing first lets names like KEY.KEYBOARD.K match the lower-case prefixes and
        // switch cases.
        String code = input.code().toLowerCase(Locale.ROOT);
        if (input.type() == CyanKeyInput.Type.MOUSE) {
            // For example, key.mouse.1 gives 1, while a non-numeric or negative suffix gives -1.
            if (code.startsWith("key.mouse.")) {
                return parsePositiveInt(code.substring("key.mouse.".length()), -1);
            }
            return -1;
        }
        // For example, key.keyboard.left.shift passes "left.shift" on to the switch.
        if (code.startsWith("key.keyboard.")) {
            return keyboardCode(code.substring("key.keyboard.".length()));
        }
        return -1;
    }

    /**
     * Named keys are listed as explicit cases, and everything else is resolved by the default
     * branch.
     */
    private int keyboardCode(String key) {
        return switch (key) {
            case "grave.accent" -> GLFW.GLFW_KEY_GRAVE_ACCENT;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "left.shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "left.control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "left.alt" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "k" -> GLFW.GLFW_KEY_K;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "right.shift" -> GLFW.GLFW_KEY_RIGHT_SHIFT;
            case "right.control" -> GLFW.GLFW_KEY_RIGHT_CONTROL;
            case "right.alt" -> GLFW.GLFW_KEY_RIGHT_ALT;
            // Single letters map by offset from A, e.g. "d" gives GLFW_KEY_A + 3, digits by offset
            // from 0 and "f1" to "f12" from F1; any other name is the raw code the screen saved, or
            // -1.
            default -> key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z'
                    ? GLFW.GLFW_KEY_A + (key.charAt(0) - 'a')
                    : key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9'
                    ? GLFW.GLFW_KEY_0 + (key.charAt(0) - '0')
                    : key.matches("f([1-9]|1[0-2])")
                    ? GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1
                    : parsePositiveInt(key, -1);
        };
    }

    /**
     * Zero is accepted. Negative values, non-numeric text and numbers beyond the int range all
     * return the fallback, because Integer.parseInt throws NumberFormatException on overflow.
     */
    private int parsePositiveInt(String value, int fallback) {
        try {
            int parsed = Integer.parseInt(value);
            return parsed >= 0 ? parsed : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Differs from sendActionBarMessage only in the false flag passed with the message. Both drop
     * the message while the client has no player.
     */
    private void sendChatMessage(String message) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }

    private void sendActionBarMessage(String message) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(message), true);
        }
    }

    // ── Macro keybind polling ──

    private void tickMacroBindings(
            class_310 client,
            CyanKeysMod mod,
            FabricCyanRuntime runtime
    ) {
        // Mouse buttons are polled through raw GLFW with this handle; keyboard keys go through the
        // window wrapper.
        long window = client.method_22683().method_4490();
        // Bindings are read from the current settings on every tick, so edited bindings take
        // effect without re-registering anything.
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            // Skipped bindings, and bindings whose key has no code, never get a state entry, so
            // they keep no press history.
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            if (code == -1) {
                continue;
            }

            // This reads the key's current state, not queued presses, so a press and release that
            // both fall between two ticks goes unseen.
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, code) == GLFW.GLFW_PRESS
                    : class_3675.method_15987(client.method_22683(), code);

            // State is keyed by binding id and starts as {false, false}. Bindings that share an id
            // share state, and entries stay after a binding is removed.
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), id -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            // For key states up, down, down over three ticks, justPressed is false, true, false.
            boolean justPressed = isDown && !wasDown;
            // Written before the switch so that the next tick's edge check compares against this
            // tick's state for every trigger kind.
            state[0] = isDown;

            // click, repeat and any unknown kind all fire once per press. toggle flips on each
            // press and fires only when switching on, so presses one, two and three give on and
            // run, off, on and run. hold_repeat fires on every tick the key is down.
            switch (binding.triggerKind()) {
                case "click" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "toggle" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                        if (state[1]) {
                            mod.runBoundMacro(runtime, binding);
                        }
                    }
                }
                case "repeat" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Fires on every tick while toggled on, including the press tick that turns it on.
                // It stops from the tick of the press that turns it off.
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    if (state[1]) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "hold_repeat" -> {
                    if (isDown) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                default -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
            }
        }
    }

}
