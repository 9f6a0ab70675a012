/*
 * Connects the core keybind runtime to the NeoForge client. The constructor builds the runtime,
 * sends its feedback and screen requests to chat, the action bar and the GUI, loads saved settings
 * into the mod, and subscribes to key-mapping registration, client command registration and the
 * client tick. Actions the runtime registered become vanilla key mappings, and each tick runs
 * their queued clicks. Macro bindings from the settings are instead polled from raw GLFW key
 * state, with edge and toggle state kept per binding. A static field gives the config screens the
 * live mod instance.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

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
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysNeoForgeMod {

    /**
     * Registered once when the class loads, under the id cyankeys:keys, and shared by every
     * mapping built in registerKeyMappings.
     */
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("cyankeys", "keys"));

    /**
     * Starts as a placeholder instance so mod() never returns null; the constructor replaces it
     * with the instance it initialises.
     */
    private static CyanKeysMod activeMod = new CyanKeysMod();

    private final DefaultCyanRuntime runtime;
    private final CyanKeysMod mod;

    /**
     * Linked so the tick loop runs actions in the order the runtime listed them; only
     * registerKeyMappings fills it.
     */
    private final Map<KeyMapping, Runnable> keybindActions = new LinkedHashMap<>();
    // Per binding id: [0] = key was down last tick, [1] = toggle active
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();

    public CyanKeysNeoForgeMod(IEventBus modBus) {
        this.runtime = CyanPlatformBootstrap.fromGeneratedMetadata(CyanKeysNeoForgeMod.class).buildRuntime();
        // The sinks are set before the mod is created and initialised, so feedback or screens
        // raised during init already reach the game.
        configureFeedback(runtime);
        configureScreens(runtime);

        this.mod = new CyanKeysMod();
        // Saved settings, when the file loads, replace the defaults before the context supplier is
        // set and before init is called.
        CyanKeysNeoForgeLocalSettingsStore.load().ifPresent(mod::settings);
        this.mod.contextSupplier(this::currentMacroContext);
        // Published before init, so screens built during init through mod() get this instance and
        // not the placeholder.
        activeMod = this.mod;
        this.mod.init(runtime);

        modBus.addListener(RegisterKeyMappingsEvent.class, this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, this::registerCommands);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, this::onClientTick);
        // The config button builds the mod's screen with a null argument and wraps it, using the
        // screen that asked for it as the parent.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
                () -> (container, parent) -> CyanKeysNeoForgeScreens.create(mod.createConfigScreen(null), parent));
    }

    static CyanKeysMod mod() {
        return activeMod;
    }

    private void configureFeedback(DefaultCyanRuntime runtime) {
        // Info goes to chat in green; warnings go to the action bar in yellow and errors in red.
        runtime.memoryFeedback().infoSink(message -> sendChatMessage("§a" + message));
        runtime.memoryFeedback().warnSink(message -> sendActionBarMessage("§e" + message));
        runtime.memoryFeedback().errorSink(message -> sendActionBarMessage("§c" + message));
    }

    private void configureScreens(DefaultCyanRuntime runtime) {
        runtime.memoryScreens().openSink(screen -> {
            Minecraft client = Minecraft.getInstance();
            // The screen open at that moment, possibly null, becomes the wrapper's parent.
            client.gui.setScreen(CyanKeysNeoForgeScreens.create(screen, client.gui.screen()));
        });
    }

    private void registerCommands(RegisterClientCommandsEvent event) {
        // Each command is registered in two forms: a bare one that runs with an empty string, and
        // one with a greedy input argument that passes the rest of the line, so "/name a b"
        // supplies "a b".
        runtime.memoryCommands().registeredCommands().forEach((name, command) -> event.getDispatcher().register(
                Commands.literal(name)
                        .executes(context -> command.run(() -> ""))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(context -> command.run(() -> StringArgumentType.getString(context, "input"))))));
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Cleared first so a repeated registration event leaves no mappings from an earlier pass.
        keybindActions.clear();
        runtime.memoryKeybinds().registeredActions().forEach((actionId, action) -> {
            // Uses the translation key key.cyankeys.<actionId>; a default input that cannot be
            // parsed falls back to an unbound key.
            KeyMapping binding = new KeyMapping(
                    "key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY);
            event.register(binding);
            keybindActions.put(binding, action.action());
        });
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Runtime tick listeners run first, then mapped actions, then macros, and queued tasks
        // last.
        runtime.memoryEvents().fireClientTick(client);

        keybindActions.forEach((binding, action) -> {
            // Drains every queued click, so two presses within one tick run the action twice.
            while (binding.consumeClick()) {
                action.run();
            }
        });

        // Macros are polled from raw key state, so pausing and open screens other than a
        // container's, such as chat, must be checked here; vanilla mappings above still consume
        // clicks while paused.
        if (!client.isPaused() && (client.screen == null || client.screen instanceof AbstractContainerScreen)) {
            tickMacroBindings(client);
        }
        runtime.tickTasks();
    }

    private CyanMacroContext currentMacroContext() {
        return NeoForge26CyanInventories.currentContext(Minecraft.getInstance());
    }

    private InputConstants.Type inputType(CyanKeyInput input) {
        // Any type other than mouse is treated as a keyboard key.
        return input.type() == CyanKeyInput.Type.MOUSE ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
    }

    private int inputCode(CyanKeyInput input) {
        if (input.isUnknown()) {
            return InputConstants.UNKNOWN.getValue();
        }
        // Lowercased first so prefixes and names match regardless of case; for example
        // "KEY.KEYBOARD.F5" becomes f5, which gives 289 + 5 = 294.
        String code = input.code().toLowerCase(Locale.ROOT);
        if (input.type() == CyanKeyInput.Type.MOUSE) {
            if (code.startsWith("key.mouse.")) {
                // Only numeric mouse names resolve, so key.mouse.1 gives button 1; any other
                // suffix or prefix yields the unbound code.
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
     * The names listed here, single letters a to z (for example "c" gives 65 + 2 = 67), digits
     * (their own ASCII codes), "f1" to "f12" (from F1's 290) and the raw codes the screen saves
     * for other keys.
     */
    private int keyboardCode(String key) {
        return switch (key) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "left.control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "left.alt" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "left.shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "grave.accent" -> GLFW.GLFW_KEY_GRAVE_ACCENT;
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
            default -> {
                if (key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z') {
                    yield 65 + key.charAt(0) - 'a';
                }
                if (key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9') {
                    yield key.charAt(0);
                }
                if (key.matches("f([1-9]|1[0-2])")) {
                    yield 289 + Integer.parseInt(key.substring(1));
                }
                // Any other name must be a non-negative integer and is taken as the raw key code:
                // "340" gives 340, while "home" gives the unbound code.
                yield parsePositiveInt(key, InputConstants.UNKNOWN.getValue());
            }
        };
    }

    private int parsePositiveInt(String value, int fallback) {
        try {
            int parsed = Integer.parseInt(value);
            // Zero counts as valid; a negative number or non-numeric text returns the fallback, so
            // "-3" and "x" both give it.
            return parsed >= 0 ? parsed : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void sendChatMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        // Messages are dropped while no player exists, such as on the title screen.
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
     * Called only from onClientTick when the game is unpaused and either no screen or a container
     * screen is open.
     */
    private void tickMacroBindings(Minecraft client) {
        long window = client.getWindow().handle();
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            // Bindings that cannot register a keybind, or whose key does not resolve, are skipped
            // before their state is touched.
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            if (code == InputConstants.UNKNOWN.getValue()) {
                continue;
            }
            // Mouse buttons are read straight from GLFW, where 1 means pressed; keyboard keys go
            // through the vanilla helper.
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, code) == 1
                    : InputConstants.isKeyDown(client.getWindow(), code);
            // State is created lazily per binding id and updated only while this method runs. A
            // key held when polling resumes counts as a new press only if it was up at the last
            // poll.
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            boolean justPressed = isDown && !wasDown;
            // Stored before the switch so the next tick compares against this tick.
            state[0] = isDown;

            switch (binding.triggerKind()) {
                // The click, repeat and unknown kinds all fire once per press edge; holding the
                // key fires nothing more.
                case "click" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "toggle" -> {
                    if (justPressed) {
                        // Flips on each press and runs only on the press that switches it on; for
                        // example, three presses run the macro on the first and third.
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
                // Flips on each press and, while on, runs on every polled tick whether or not the
                // key is still held.
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    if (state[1]) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "hold_repeat" -> {
                    // Runs on every polled tick while the key is down and ignores the toggle flag.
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
