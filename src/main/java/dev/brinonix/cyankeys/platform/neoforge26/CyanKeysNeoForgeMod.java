/*
 * Bootstraps the mod on NeoForge by building the shared runtime and routing its feedback and
 * screen requests into Minecraft's chat, action bar and screen stack. It then loads saved settings
 * and registers listeners. When the loader fires its registration events, commands and keybind
 * actions held in the runtime's in-memory registries become Brigadier literals and KeyMapping
 * entries. Each client tick fires the runtime's tick hook, drains clicks from the registered
 * mappings, polls macro bindings directly through GLFW with per-binding edge state, and then runs
 * scheduled tasks. The constructed mod is published through a static field so the screen factory
 * can reach it.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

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
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("cyankeys", "keys")
    );
    /**
     * Starts as a fresh instance, so mod() never returns null, even before the constructor
     * replaces it with the configured mod.
     */
    private static CyanKeysMod activeMod = new CyanKeysMod();

    private final DefaultCyanRuntime runtime;
    private final CyanKeysMod mod;
    /**
     * Insertion order is kept, so actions are drained in registration order each tick. The map is
     * rebuilt from scratch whenever key mappings are registered.
     */
    private final Map<KeyMapping, Runnable> keybindActions = new LinkedHashMap<>();
    /**
     * Keyed by macro binding id. Slot 0 records whether the key was down on the previous poll, and
     * slot 1 holds the toggle state. Entries are never removed, so a binding that keeps its id
     * also keeps its toggle state.
     */
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();

    @SuppressWarnings("removal")
    public CyanKeysNeoForgeMod(IEventBus modBus) {
        runtime = CyanPlatformBootstrap.fromGeneratedMetadata(CyanKeysNeoForgeMod.class).buildRuntime();
        configureFeedback(runtime);
        configureScreens(runtime);

        mod = new CyanKeysMod();
        // Saved settings are applied before init runs. When the store returns empty, the mod keeps
        // the settings it started with.
        CyanKeysNeoForgeLocalSettingsStore.load().ifPresent(mod::settings);
        mod.contextSupplier(this::currentMacroContext);
        // The mod is published before init, so anything reached through mod() during init gets
        // this instance rather than the placeholder.
        activeMod = mod;
        mod.init(runtime);

        modBus.addListener(RegisterKeyMappingsEvent.class, this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, this::registerCommands);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, this::onClientTick);
        // The config button in the mod list wraps the mod's config screen, with the mod list as
        // the parent to return to.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class, () -> (container, parent) ->
                CyanKeysNeoForgeScreens.create(mod.createConfigScreen(null), parent));
    }

    static CyanKeysMod mod() {
        return activeMod;
    }

    private void configureFeedback(DefaultCyanRuntime runtime) {
        // Info goes to chat and warnings and errors go to the action bar, each with its own
        // formatting prefix. The send helpers drop a message when no player exists.
        runtime.memoryFeedback().infoSink(message -> sendChatMessage("\u00a7a" + message));
        runtime.memoryFeedback().warnSink(message -> sendActionBarMessage("\u00a7e" + message));
        runtime.memoryFeedback().errorSink(message -> sendActionBarMessage("\u00a7c" + message));
    }

    private void configureScreens(DefaultCyanRuntime runtime) {
        runtime.memoryScreens().openSink(screen -> {
            Minecraft client = Minecraft.getInstance();
            // The screen open at that moment becomes the parent, so closing the new screen leads
            // back to it.
            client.setScreen(CyanKeysNeoForgeScreens.create(screen, client.screen));
        });
    }

    private void registerCommands(RegisterClientCommandsEvent event) {
        // Each command is registered in two forms. The bare name passes an empty string as input.
        // The name followed by text passes the rest of the line through the greedy argument, e.g.
        // "/name a b c" gives "a b c". The value of command.run becomes the command result.
        runtime.memoryCommands().registeredCommands().forEach((name, command) ->
                event.getDispatcher().register(Commands.literal(name)
                        .executes(context -> command.run(() -> ""))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(context -> command.run(() -> StringArgumentType.getString(context, "input"))))));
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Clearing first means only mappings registered by the latest event are polled, with no
        // stale entries from an earlier registration.
        keybindActions.clear();
        runtime.memoryKeybinds().registeredActions().forEach((actionId, action) -> {
            KeyMapping binding = new KeyMapping(
                    "key.cyankeys." + actionId,
                    inputType(action.defaultInput()),
                    inputCode(action.defaultInput()),
                    KEY_CATEGORY
            );
            event.register(binding);
            keybindActions.put(binding, action.action());
        });
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        runtime.memoryEvents().fireClientTick(client);
        keybindActions.forEach((binding, action) -> {
            // Each queued press runs the action once, so several presses within one tick all fire.
            while (binding.consumeClick()) {
                action.run();
            }
        });
        // Macros are not polled while paused or while a screen other than a container's is open,
        // such as chat, so key edges during a pause are only seen after it ends.
        if (!client.isPaused() && (client.screen == null || client.screen instanceof AbstractContainerScreen)) {
            tickMacroBindings(client);
        }
        // Scheduled tasks run last in the tick, after keybind actions and macros.
        runtime.tickTasks();
    }

    private CyanMacroContext currentMacroContext() {
        return NeoForge26CyanInventories.currentContext(Minecraft.getInstance());
    }

    /**
     * Every type other than MOUSE, including unknown types, is treated as a keyboard key.
     */
    private InputConstants.Type inputType(CyanKeyInput input) {
        return input.type() == CyanKeyInput.Type.MOUSE
                ? InputConstants.Type.MOUSE
                : InputConstants.Type.KEYSYM;
    }

    /**
     * Turns a saved input name into a GLFW code, ignoring case. The name must carry the prefix
     * that matches its type, key.mouse. or key.keyboard.; otherwise UNKNOWN is returned, which
     * macro polling treats as unbound. For example, "key.mouse.1" gives 1, while "key.mouse.-1"
     * and "key.keyboard.1" on a mouse input give UNKNOWN.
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

    private int keyboardCode(String key) {
        return switch (key) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "grave.accent" -> GLFW.GLFW_KEY_GRAVE_ACCENT;
            case "k" -> GLFW.GLFW_KEY_K;
            case "left.alt" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "left.shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "left.control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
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
     * Zero counts as valid here. Only negative numbers and text that is not a number return the
     * fallback.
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
            client.player.sendSystemMessage(Component.literal(message));
        }
    }

    private void sendActionBarMessage(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendOverlayMessage(Component.literal(message));
        }
    }

    private void tickMacroBindings(Minecraft client) {
        // The raw window handle is needed for direct GLFW mouse polling, while keys go through
        // InputConstants with the window object.
        long window = client.getWindow().handle();
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            // Unbound inputs are skipped before their state entry is created or updated, so their
            // edge state stays as it was.
            if (code == InputConstants.UNKNOWN.getValue()) {
                continue;
            }
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? GLFW.glfwGetMouseButton(window, code) == 1
                    : InputConstants.isKeyDown(client.getWindow(), code);
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            // True only on a down edge: a key held across three polled ticks gives true on the
            // first of them only.
            boolean justPressed = isDown && !wasDown;
            // The previous state is updated before dispatch, so edge detection on the next poll
            // holds whichever branch runs.
            state[0] = isDown;
            switch (binding.triggerKind()) {
                case "click" -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "toggle" -> {
                    if (justPressed) {
                        // Each press flips the toggle, and the macro runs only on the press that
                        // turns it on.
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
                // A press flips the toggle, and the macro then runs on every polled tick while it
                // is on, including the tick it turned on.
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    if (state[1]) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                case "hold_repeat" -> {
                    // Runs on every polled tick while the input is down, with no edge needed.
                    if (isDown) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
                // Any unrecognised trigger kind runs once per fresh press.
                default -> {
                    if (justPressed) {
                        mod.runBoundMacro(runtime, binding);
                    }
                }
            }
        }
    }
}
