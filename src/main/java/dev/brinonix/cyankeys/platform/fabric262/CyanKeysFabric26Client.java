/*
 * Fabric client entry point that builds the shared runtime, routes its feedback and screen
 * requests to Minecraft's chat, action bar and GUI, and loads saved settings into a new mod
 * instance before initialising it. Commands and key mappings are then built from whatever the
 * runtime has registered. All per-tick work happens in one end-of-tick callback: fire the
 * runtime's tick event, drain key mapping clicks, poll macro keys directly with per-binding edge
 * state, then run queued runtime tasks. The static mod instance is shared with the config screen
 * classes through mod().
 */
package dev.brinonix.cyankeys.platform.fabric262;

import com.mojang.blaze3d.platform.InputConstants;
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
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysFabric26Client implements ClientModInitializer {
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("cyankeys", "keys"));
    /**
     * Starts as a default instance so mod() returns a usable object even before onInitializeClient
     * replaces it.
     */
    private static CyanKeysMod activeMod = new CyanKeysMod();

    /**
     * Insertion order is kept, so each tick dispatches clicks in the order the actions were
     * registered.
     */
    private final Map<KeyMapping, Runnable> keybindActions = new LinkedHashMap<>();
    // Per binding id: [0] = key was down last tick, [1] = toggle is active
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();

    @Override
    public void onInitializeClient() {
        // The cast assumes the generated bootstrap builds a Fabric runtime, since the
        // fabric-specific sinks below are only reachable through that type.
        FabricCyanRuntime runtime = (FabricCyanRuntime) FabricCyanBootstrap.fromGeneratedMetadata(CyanKeysFabric26Client.class).buildRuntime();
        configureFeedback(runtime);
        configureScreens(runtime);

        CyanKeysMod mod = new CyanKeysMod();
        // Saved settings replace the defaults only when the file exists and decodes; otherwise the
        // mod keeps its own.
        CyanKeysFabric26LocalSettingsStore.load().ifPresent(mod::settings);
        // The supplier reads the open inventory at the moment a macro asks, not when it is
        // registered.
        mod.contextSupplier(this::currentMacroContext);
        // Published before init runs, so from here on mod() and the config screens see this
        // instance.
        activeMod = mod;
        mod.init(runtime);
        registerCommands(runtime);
        // registeredActions is read right away, so only actions present once init has returned get
        // key mappings.
        registerKeybinds(runtime);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            runtime.fabricEvents().fireClientTick(client);
            keybindActions.forEach((binding, action) -> {
                // Looping drains every queued click, so two presses inside one tick run the action
                // twice.
                while (binding.consumeClick()) {
                    action.run();
                }
            });
            // Macros are not polled while paused or while a screen other than a container's is
            // open, such as chat. Edge state is also left untouched then, so a key held across a
            // pause does not count as a fresh press on resume.
            if (!client.isPaused() && (client.screen == null || client.screen instanceof AbstractContainerScreen)) {
                tickMacroBindings(client, mod, runtime);
            }
            // Runs each tick whether or not macros were polled, and after them.
            runtime.tickTasks();
        });
    }

    static CyanKeysMod mod() {
        return activeMod;
    }

    private void configureFeedback(FabricCyanRuntime runtime) {
        // Info goes to chat and warnings and errors to the action bar, each prefixed with a
        // formatting code; all are dropped while there is no player.
        runtime.fabricFeedback().infoSink(message -> sendChatMessage("§a" + message));
        runtime.fabricFeedback().warnSink(message -> sendActionBarMessage("§e" + message));
        runtime.fabricFeedback().errorSink(message -> sendActionBarMessage("§c" + message));
    }

    private void configureScreens(FabricCyanRuntime runtime) {
        runtime.fabricScreens().openSink(screen -> {
            Minecraft client = Minecraft.getInstance();
            // The screen open at the time becomes the parent to return to.
            client.gui.setScreen(CyanKeysFabric26Screens.create(screen, client.gui.screen()));
        });
    }

    private void registerCommands(FabricCyanRuntime runtime) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            runtime.fabricCommands().registeredCommands().forEach((name, command) -> {
                // Each command gets two shapes: the bare literal runs with an empty string, and
                // the literal plus a greedy argument passes the rest of the line, so "/name a b"
                // passes "a b".
                dispatcher.register(ClientCommands.literal(name)
                        .executes(context -> command.run(() -> ""))
                        .then(ClientCommands.argument("input", StringArgumentType.greedyString())
                                .executes(context -> command.run(() -> StringArgumentType.getString(context, "input")))));
            });
        });
    }

    private CyanMacroContext currentMacroContext() {
        return Fabric26CyanInventories.currentContext(Minecraft.getInstance());
    }

    private void registerKeybinds(FabricCyanRuntime runtime) {
        runtime.fabricKeybinds().registeredActions().forEach((actionId, action) -> {
            // The mapping's translation key is "key.cyankeys." plus the action id; a default input
            // that cannot be resolved yields an unbound mapping.
            KeyMapping binding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY
            ));
            keybindActions.put(binding, action.action());
        });
    }

    private InputConstants.Type inputType(CyanKeyInput input) {
        // Any type other than MOUSE is treated as a keyboard keysym.
        return input.type() == CyanKeyInput.Type.MOUSE ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
    }

    /**
     * Accepts "key.mouse.N" or "key.keyboard.name", ignoring case, and gives UNKNOWN for any other
     * prefix; for example "Key.Keyboard.F3" lowers to "f3" and resolves to 289 + 3 = 292.
     */
    private int inputCode(CyanKeyInput input) {
        if (input.isUnknown()) {
            return InputConstants.UNKNOWN.getValue();
        }
        String code = input.code().toLowerCase(Locale.ROOT);
        if (input.type() == CyanKeyInput.Type.MOUSE) {
            if (code.startsWith("key.mouse.")) {
                return parsePositiveInt(code.substring("key.mouse.".length()), InputConstants.UNKNOWN.getValue());
            }
            return InputConstants.UNKNOWN.getValue();
        }
        if (code.startsWith("key.keyboard.")) {
            return keyboardCode(code.substring("key.keyboard.".length()));
        }
        return InputConstants.UNKNOWN.getValue();
    }

    /**
     * A multi-character name that matches no case and is not numeric, such as "f13", fails to
     * parse and resolves to UNKNOWN.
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
            // Single letters map onto the contiguous GLFW letter range. For example, 'c' gives 65
            // + 2 = 67. Digits are their own ASCII codes, "f1" to "f12" count from F1's 290, and
            // any other name is the raw code the screen saved.
            default -> key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z'
                    ? 65 + (key.charAt(0) - 'a')
                    : key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9'
                    ? key.charAt(0)
                    : key.matches("f([1-9]|1[0-2])")
                    ? 289 + Integer.parseInt(key.substring(1))
                    : parsePositiveInt(key, InputConstants.UNKNOWN.getValue());
        };
    }

    /**
     * Non-numeric and negative text both give the fallback, so "-1" resolves the same as "abc".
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
     * Sent as a system message only while a player exists; otherwise the text is dropped.
     */
    private void sendChatMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal(message));
        }
    }

    private void sendActionBarMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendOverlayMessage(Component.literal(message));
        }
    }

    /**
     * Reads raw key and button state for each binding every polled tick instead of going through
     * KeyMapping, so macro keys need no registered mapping.
     */
    private void tickMacroBindings(Minecraft client, CyanKeysMod mod, FabricCyanRuntime runtime) {
        long window = client.getWindow().handle();
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            // Unresolvable keys are skipped before any state entry is created for the binding.
            if (code == InputConstants.UNKNOWN.getValue()) {
                continue;
            }
            // For mouse keys the parsed code is passed straight to GLFW as the button number.
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, code) == GLFW.GLFW_PRESS
                    : InputConstants.isKeyDown(client.getWindow(), code);
            // State is keyed by binding id, so bindings that share an id share edge and toggle
            // state.
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            // A press counts only on the tick the key goes from up to down; held over later ticks,
            // wasDown is true and this stays false.
            boolean justPressed = isDown && !wasDown;
            // Stored before the trigger runs so the next tick compares against this tick's
            // reading.
            state[0] = isDown;

            switch (binding.triggerKind()) {
                case "click" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Each fresh press flips the toggle; the macro runs only on the press that turns
                // it on, and the press that turns it off runs nothing.
                case "toggle" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                        if (state[1]) {
                            mod.runBoundMacro(runtime, binding);
                        }
                    }
                }
                // Runs once per fresh press, the same as click.
                case "repeat" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // After the enabling press the macro runs on that tick and on every polled tick
                // after it until the next press; paused or blocked ticks run nothing because
                // polling stops.
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    if (state[1]) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // No edge check: runs on every polled tick while the key is down.
                case "hold_repeat" -> {
                    if (isDown) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Unrecognised trigger kinds behave like click.
                default -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
            }
        }
    }
}
