/*
 * Connects a Fabric client to the shared Cyan runtime. Initialization builds the runtime from
 * generated metadata, sends its feedback and screen requests into the game, and loads saved
 * settings into a new mod. It then initializes that mod and registers the commands and key
 * mappings the runtime holds. A single end-of-tick handler then drives everything: it fires the
 * runtime's tick event, drains clicks on registered key mappings, polls macro bindings against
 * live key state, and runs queued runtime tasks. The static mod reference lets the screen and Mod
 * Menu classes reach the mod created here.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.platform.fabric.FabricCyanBootstrap;
import dev.brinonix.cyancore.platform.fabric.FabricCyanRuntime;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysFabric26Client implements ClientModInitializer {

    /**
     * Registered once when the class loads, under the "cyankeys:keys" id; every mapping built in
     * registerKeybinds is placed in it.
     */
    private static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("cyankeys", "keys"));

    /**
     * Holds a fresh mod from class load so mod() has an instance even before onInitializeClient
     * assigns the configured one.
     */
    private static CyanKeysMod activeMod = new CyanKeysMod();

    /**
     * Insertion-ordered, so each tick drains key mappings in the order the runtime listed their
     * actions.
     */
    private final Map<KeyMapping, Runnable> keybindActions = new java.util.LinkedHashMap<>();

    /**
     * Keyed by binding id; the two-slot array is created the first time a binding with a known key
     * is polled.
     */
    private final Map<String, boolean[]> macroKeyState = new java.util.HashMap<>();

    @Override
    public void onInitializeClient() {
        FabricCyanRuntime runtime =
                (FabricCyanRuntime) FabricCyanBootstrap.fromGeneratedMetadata(CyanKeysFabric26Client.class).buildRuntime();
        configureFeedback(runtime);
        configureScreens(runtime);

        CyanKeysMod mod = new CyanKeysMod();
        // Only a file that loads and decodes successfully replaces the mod's settings; otherwise
        // the mod keeps whatever settings it starts with.
        CyanKeysFabric26LocalSettingsStore.load().ifPresent(mod::settings);
        mod.contextSupplier(this::currentMacroContext);
        // Assigned before init, so anything reaching the mod through mod() during or after init
        // gets this configured instance.
        activeMod = mod;
        mod.init(runtime);
        registerCommands(runtime);
        registerKeybinds(runtime);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            runtime.fabricEvents().fireClientTick(client);
            keybindActions.forEach((binding, action) -> {
                // Loops until the queue is empty, so two presses registered within one tick run
                // the action twice.
                while (binding.consumeClick()) {
                    action.run();
                }
            });
            // Macros are skipped while paused or while a screen other than a container's is open,
            // such as chat, but their key state is then not updated, so a key still held on unpause
            // counts as a fresh press.
            if (!client.isPaused() && (client.screen == null || client.screen instanceof AbstractContainerScreen)) {
                tickMacroBindings(client, mod, runtime);
            }
            // Runs after this tick's key mapping actions and macros have been triggered.
            runtime.tickTasks();
        });
    }

    static CyanKeysMod mod() {
        return activeMod;
    }

    private void configureFeedback(FabricCyanRuntime runtime) {
        // Info goes to chat and warnings and errors to the action bar, prefixed with Minecraft's
        // green, yellow and red formatting codes.
        runtime.fabricFeedback().infoSink(message -> sendChatMessage("§a" + message));
        runtime.fabricFeedback().warnSink(message -> sendActionBarMessage("§e" + message));
        runtime.fabricFeedback().errorSink(message -> sendActionBarMessage("§c" + message));
    }

    private void configureScreens(FabricCyanRuntime runtime) {
        runtime.fabricScreens().openSink(screen -> {
            Minecraft client = Minecraft.getInstance();
            // The screen open at the time of the request becomes the parent of the new screen.
            client.setScreen(CyanKeysFabric26Screens.create(screen, client.screen));
        });
    }

    private void registerCommands(FabricCyanRuntime runtime) {
        // Each runtime command becomes a literal usable bare, where the input supplier yields "",
        // or with a greedy argument; "/name a b c" passes "a b c".
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                runtime.fabricCommands().registeredCommands().forEach((name, command) ->
                        dispatcher.register(ClientCommands.literal(name)
                                .executes(context -> command.run(() -> ""))
                                .then(ClientCommands.argument("input", StringArgumentType.greedyString())
                                        .executes(context -> command.run(() ->
                                                StringArgumentType.getString(context, "input"))))))
        );
    }

    private CyanMacroContext currentMacroContext() {
        return Fabric26CyanInventories.currentContext(Minecraft.getInstance());
    }

    private void registerKeybinds(FabricCyanRuntime runtime) {
        runtime.fabricKeybinds().registeredActions().forEach((actionId, action) -> {
            // The translation key is "key.cyankeys." plus the action id, and the default binding
            // comes from the action's default input.
            KeyMapping binding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                    "key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY
            ));
            keybindActions.put(binding, action.action());
        });
    }

    /**
     * Any type other than MOUSE is treated as a keyboard key.
     */
    private InputConstants.Type inputType(CyanKeyInput input) {
        return input.type() == CyanKeyInput.Type.MOUSE ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
    }

    /**
     * Lowercases the code before matching prefixes, so "KEY.KEYBOARD.F5" becomes "f5" and resolves
     * to 289 + 5 = 294. A mouse code needs the "key.mouse." prefix and a non-negative number, so
     * "key.mouse.1" gives 1. A code with a missing or mismatched prefix gives UNKNOWN.
     */
    private int inputCode(CyanKeyInput input) {
        if (input.isUnknown()) {
            return InputConstants.UNKNOWN.getValue();
        }
        String code = input.code().toLowerCase(java.util.Locale.ROOT);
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
     * A name that matches no case, no letter, digit or function key, and is not a non-negative
     * number, such as "home", resolves to UNKNOWN.
     */
    private int keyboardCode(String key) {
        return switch (key) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "k" -> GLFW.GLFW_KEY_K;
            case "grave.accent" -> GLFW.GLFW_KEY_GRAVE_ACCENT;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "left.shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "left.control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "left.alt" -> GLFW.GLFW_KEY_LEFT_ALT;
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
            // Single letters map onto the contiguous GLFW letter range, e.g. "c" gives 65 + 2 =
            // 67; digits are their own ASCII codes, "f1" to "f12" count from F1's 290, and any
            // other name is the raw code the screen saved.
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
     * Accepts zero, so "0" gives 0. A negative number, text such as "abc", or a value too large
     * for an int makes parsing fail and returns the fallback.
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
     * When no player exists, as on the title screen, the message is dropped.
     */
    private void sendChatMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendSystemMessage(net.minecraft.network.chat.Component.literal(message));
        }
    }

    /**
     * Drops the message when there is no player, as sendChatMessage does.
     */
    private void sendActionBarMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendOverlayMessage(net.minecraft.network.chat.Component.literal(message));
        }
    }

    /**
     * Polls every macro binding once per tick against the live window input and keeps per-binding
     * edge and toggle state. It then decides from the binding's trigger kind whether to run its
     * macro this tick.
     */
    private void tickMacroBindings(Minecraft client, CyanKeysMod mod, FabricCyanRuntime runtime) {
        long window = client.getWindow().handle();
        for (dev.brinonix.cyancore.keybind.macro.CyanMacroBinding binding : mod.settings().bindings()) {
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            // Unresolvable keys are skipped before any state is created or updated for the
            // binding.
            if (code == InputConstants.UNKNOWN.getValue()) {
                continue;
            }
            // Mouse buttons are read straight from GLFW with the window handle; keyboard keys go
            // through the game's own key check.
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, code) == GLFW.GLFW_PRESS
                    : InputConstants.isKeyDown(client.getWindow(), code);
            // state[0]: key was down last tick, state[1]: toggle is active
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            // True only on the first tick the key is down; holding it gives false on later ticks.
            boolean justPressed = isDown && !wasDown;
            // Stored before the switch, so every trigger kind sees the same press edge and the
            // next tick compares against this reading.
            state[0] = isDown;

            switch (binding.triggerKind()) {
                case "click" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Each press flips the toggle, and the macro runs only on the press that turns it
                // on: the first press runs it, the second runs nothing.
                case "toggle" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                        if (state[1]) {
                            mod.runBoundMacro(runtime, binding);
                        }
                    }
                }
                // Fires only on the press edge, as click does.
                case "repeat" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Once switched on, runs on every polled tick, including the tick of the press,
                // until another press switches it off.
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    if (state[1]) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Needs no edge: runs on every polled tick while the key is held.
                case "hold_repeat" -> {
                    if (isDown) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // An unrecognized trigger kind behaves like click.
                default -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
            }
        }
    }

}
