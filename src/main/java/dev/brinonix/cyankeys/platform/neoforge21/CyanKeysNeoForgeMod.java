/*
 * Connects the keybind mod to the NeoForge 21 client. The constructor builds the runtime, sends
 * its feedback to chat and the action bar, sends its screens to the game, loads saved settings and
 * registers listeners. Registration turns each runtime keybind action into a game KeyMapping and
 * each runtime command into a client command. Every client tick fires runtime tick events, drains
 * key clicks, polls macro keys straight from GLFW, then ticks runtime tasks.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.bootstrap.CyanPlatformBootstrap;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysNeoForgeMod {
    private static final String KEY_CATEGORY = "key.categories.cyankeys.keys";

    /**
     * Holds a new CyanKeysMod until the constructor swaps in its own instance before init, so
     * screens built through mod() use the instance that has the loaded settings.
     */
    private static CyanKeysMod activeMod = new CyanKeysMod();

    private final DefaultCyanRuntime runtime;
    private final CyanKeysMod mod;
    /**
     * Filled during key-mapping registration and read on every tick; insertion order makes actions
     * fire in the order they were registered.
     */
    private final Map<KeyMapping, Runnable> keybindActions = new LinkedHashMap<>();
    /**
     * Keyed by macro binding id: slot 0 records whether the key was down last tick and slot 1
     * whether its toggle is on. Nothing in this class removes entries.
     */
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();

    public CyanKeysNeoForgeMod(IEventBus modBus) {
        runtime = CyanPlatformBootstrap.fromGeneratedMetadata(CyanKeysNeoForgeMod.class)
                .buildRuntime();
        configureFeedback(runtime);
        configureScreens(runtime);
        mod = new CyanKeysMod();
        // Saved settings have to be applied before init so the mod starts from them; without a
        // valid file the mod keeps its own defaults.
        CyanKeysNeoForgeLocalSettingsStore.load().ifPresent(mod::settings);
        // The macro context is read from the current client inventory each time a macro runs, not
        // captured once.
        mod.contextSupplier(this::currentMacroContext);
        activeMod = mod;
        mod.init(runtime);
        modBus.addListener(RegisterKeyMappingsEvent.class, this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, this::registerCommands);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, this::onClientTick);
        // The config screen is built with no initial screen argument and wrapped so that it
        // returns to the caller's parent screen.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
                () -> (container, parent) -> CyanKeysNeoForgeScreens.create(mod.createConfigScreen(null), parent));
    }

    static CyanKeysMod mod() {
        return activeMod;
    }

    private void configureFeedback(DefaultCyanRuntime runtime) {
        // The § codes colour the text: a for info shown in chat, e and c for warnings and errors
        // on the action bar. Messages are dropped while there is no player.
        runtime.memoryFeedback().infoSink(message -> sendChatMessage("§a" + message));
        runtime.memoryFeedback().warnSink(message -> sendActionBarMessage("§e" + message));
        runtime.memoryFeedback().errorSink(message -> sendActionBarMessage("§c" + message));
    }

    private void configureScreens(DefaultCyanRuntime runtime) {
        runtime.memoryScreens().openSink(screen -> {
            Minecraft client = Minecraft.getInstance();
            client.setScreen(CyanKeysNeoForgeScreens.create(screen, client.screen));
        });
    }

    private void registerCommands(RegisterClientCommandsEvent event) {
        // Each command is registered in one tree. Without arguments it runs with an empty input;
        // with arguments, the rest of the line is one greedy string, so "/name a b" passes "a b".
        runtime.memoryCommands().registeredCommands().forEach((name, command) -> event.getDispatcher().register(
                Commands.literal(name)
                        .executes(context -> command.run(() -> ""))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(context -> command.run(() -> StringArgumentType.getString(context, "input"))))));
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Clearing first means a repeated registration event does not leave stale mappings paired
        // with old actions.
        keybindActions.clear();
        runtime.memoryKeybinds().registeredActions().forEach((actionId, action) -> {
            // The translation key is "key.cyankeys." plus the action id, and the action's default
            // input supplies the mapping's type and code.
            KeyMapping binding = new KeyMapping("key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY);
            event.register(binding);
            keybindActions.put(binding, action.action());
        });
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        runtime.memoryEvents().fireClientTick(client);
        keybindActions.forEach((binding, action) -> {
            // Clicks are drained in a loop, so several presses queued within one tick each run the
            // action once.
            while (binding.consumeClick()) {
                action.run();
            }
        });
        // Macros do not fire while the game is paused or a screen other than a container's is
        // open, such as chat, but key mappings and tasks still tick.
        if (!client.isPaused() && (client.screen == null || client.screen instanceof AbstractContainerScreen)) {
            tickMacroBindings(client);
        }
        runtime.tickTasks();
    }

    private CyanMacroContext currentMacroContext() {
        return NeoForge21CyanInventories.currentContext(Minecraft.getInstance());
    }

    private InputConstants.Type inputType(CyanKeyInput input) {
        return input.type() == CyanKeyInput.Type.MOUSE ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
    }

    /**
     * Decodes stored input names. "key.mouse.N" gives N and "key.keyboard.X" goes through
     * keyboardCode. A wrong prefix, a negative number or a non-numeric suffix gives the game's
     * unknown-key value. For example, "KEY.MOUSE.1" lowercases to key.mouse.1 and returns 1.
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
     * Single letters map to uppercase ASCII, so "c" gives 65 + 2 = 67; digits are their own ASCII
     * codes, "f1" to "f12" count from F1's 290, and any other name is the raw code the screen saved.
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
            // The branches are exclusive. "f10" fails both one-character tests and gives 289 + 10
            // = 299, while "340" fails the f pattern and is parsed as 340.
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
     * Negative numbers return the fallback, as do non-numeric text and values outside int range.
     */
    private int parsePositiveInt(String value, int fallback) {
        try {
            int parsed = Integer.parseInt(value);
            return parsed >= 0 ? parsed : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void sendChatMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.displayClientMessage(Component.literal(message), false);
        }
    }

    private void sendActionBarMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.displayClientMessage(Component.literal(message), true);
        }
    }

    private void tickMacroBindings(Minecraft client) {
        long window = client.getWindow().getWindow();
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            // Bindings that cannot register a keybind, or whose key decodes to the unknown value,
            // are skipped and their stored state is left unchanged.
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            if (code == InputConstants.UNKNOWN.getValue()) {
                continue;
            }
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, code) == org.lwjgl.glfw.GLFW.GLFW_PRESS
                    : InputConstants.isKeyDown(client.getWindow().getWindow(), code);
            // New state starts with both flags false, so a key that is already held the first time
            // a binding is seen counts as just pressed.
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            boolean justPressed = isDown && !wasDown;
            // The down state is stored before dispatch, so justPressed is true for exactly one
            // tick per press.
            state[0] = isDown;
            // click and repeat run once per press, and unknown kinds do the same. toggle flips on
            // each press and runs only when it turns on. toggle_repeat flips on each press and
            // runs every tick while on: pressed on tick 1, it runs on ticks 1, 2, 3 and so on
            // until the next press turns it off without running. hold_repeat runs every tick the
            // key is held.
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
