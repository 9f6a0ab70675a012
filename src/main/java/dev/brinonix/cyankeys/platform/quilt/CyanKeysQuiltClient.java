/*
 * Boots the shared runtime when the client starts, sends its info, warning and error feedback to
 * the player, loads saved macro settings into the mod and wires config screens. It then stores
 * itself in the static `active` field, which `tick` and `handleCommand` read. Each tick polls GLFW
 * for plain keybinds and macro bindings. `inputCode` turns names such as "key.keyboard.k" or
 * "key.mouse.1" into GLFW codes, and per-id boolean arrays keep the last down state so press edges
 * can be found. Because `active` is set last, both static entry points do nothing until
 * initialization has finished.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.api.command.CyanCommand;
import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.platform.fabric.FabricCyanBootstrap;
import dev.brinonix.cyancore.platform.fabric.FabricCyanRuntime;
import dev.brinonix.cyancore.platform.memory.MemoryCyanKeybinds;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

public final class CyanKeysQuiltClient implements ClientModInitializer {
    /**
     * Assigned only as the final step of onInitializeClient, so a null here means initialization
     * has not completed.
     */
    private static CyanKeysQuiltClient active;
    /**
     * Filled once in registerKeybinds; actions the runtime registers after that are never polled.
     */
    private final Map<String, MemoryCyanKeybinds.KeybindAction> keybindActions = new HashMap<>();
    /**
     * Per action id, a one-element array holding whether the input was down on the previous tick.
     */
    private final Map<String, boolean[]> keybindState = new HashMap<>();
    /**
     * Per macro binding id: [0] is the previous tick's down state and [1] is the toggle flag.
     * Entries are never removed, so a binding that reuses an id inherits its old state.
     */
    private final Map<String, boolean[]> macroKeyState = new HashMap<>();
    private FabricCyanRuntime runtime;
    private CyanKeysMod mod;

    @Override
    public void onInitializeClient() {
        runtime = (FabricCyanRuntime) FabricCyanBootstrap.fromGeneratedMetadata(CyanKeysQuiltClient.class).buildRuntime();
        configureFeedback(runtime);
        mod = new CyanKeysMod();
        // When a readable saved file exists, its settings replace the mod's before init runs;
        // otherwise the mod keeps the settings it started with.
        CyanKeysQuiltLocalSettingsStore.load().ifPresent(mod::settings);
        mod.contextSupplier(this::currentMacroContext);
        CyanKeysQuiltScreens.mod(mod);
        // Any screen the runtime asks to open is shown as a CyanKeysQuiltConfigScreen on top of
        // whatever screen is current.
        runtime.fabricScreens().openSink(screen -> CyanKeysQuiltScreens.open(screen, mod));
        mod.init(runtime);
        registerKeybinds(runtime);
        // Publishing the instance only now keeps tick and handleCommand from seeing a half-built
        // runtime or mod.
        active = this;
    }

    /**
     * Order per tick: runtime client-tick events, then plain keybinds, then macros (skipped while
     * client.method_1493() is true, or while a screen other than a container's is open, such as
     * chat), then queued runtime tasks.
     */
    public static void tick(class_310 client) {
        // Read into a local once, so every check and call below uses the same instance.
        CyanKeysQuiltClient current = active;
        if (current == null || current.runtime == null || current.mod == null) {
            return;
        }
        current.runtime.fabricEvents().fireClientTick(client);
        current.tickKeybindActions(client);
        if (!client.method_1493() && (client.field_1755 == null || client.field_1755 instanceof class_465)) {
            current.tickMacroBindings(client, current.mod, current.runtime);
        }
        current.runtime.tickTasks();
    }

    /**
     * Splits at the first space: "  kb  add x y " trims to "kb  add x y", giving the name "kb" and
     * the input "add x y". It returns false before init, on null or blank input, or for an unknown
     * name. It returns true once the command has run, whatever the command itself did.
     */
    public static boolean handleCommand(String commandLine) {
        CyanKeysQuiltClient current = active;
        if (current == null || current.runtime == null) {
            return false;
        }
        String trimmed = commandLine == null ? "" : commandLine.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        int splitAt = trimmed.indexOf(' ');
        String name = splitAt >= 0 ? trimmed.substring(0, splitAt) : trimmed;
        String input = splitAt >= 0 ? trimmed.substring(splitAt + 1).trim() : "";
        CyanCommand command = current.runtime.fabricCommands().registeredCommands().get(name);
        if (command == null) {
            return false;
        }
        command.run(() -> input);
        return true;
    }

    private void configureFeedback(FabricCyanRuntime runtime) {
        // Info goes to chat in green (§a); warnings (yellow, §e) and errors (red, §c) go to the
        // action bar through sendActionBarMessage.
        runtime.fabricFeedback().infoSink(message -> sendChatMessage("§a" + message));
        runtime.fabricFeedback().warnSink(message -> sendActionBarMessage("§e" + message));
        runtime.fabricFeedback().errorSink(message -> sendActionBarMessage("§c" + message));
    }

    private CyanMacroContext currentMacroContext() {
        // Built fresh on each call from the current client, so the mod always gets the context of
        // the moment the macro runs.
        return QuiltCyanInventories.currentContext(class_310.method_1551());
    }

    private void registerKeybinds(FabricCyanRuntime runtime) {
        keybindActions.putAll(runtime.fabricKeybinds().registeredActions());
    }

    /**
     * Lowercases the code first, so case does not matter. "key.mouse.1" gives 1 and
     * "key.keyboard.f5" gives 294. Unknown inputs, unexpected prefixes and unparsable suffixes all
     * give -1, which callers treat as "skip".
     */
    private int inputCode(CyanKeyInput input) {
        if (input.isUnknown()) {
            return -1;
        }
        String code = input.code().toLowerCase(java.util.Locale.ROOT);
        if (input.type() == CyanKeyInput.Type.MOUSE) {
            if (code.startsWith("key.mouse.")) {
                // A negative or non-numeric button number falls back to -1.
                return parsePositiveInt(code.substring("key.mouse.".length()), -1);
            }
            return -1;
        }
        if (code.startsWith("key.keyboard.")) {
            return keyboardCode(code.substring("key.keyboard.".length()));
        }
        return -1;
    }

    private int keyboardCode(String key) {
        return switch (key) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "grave.accent" -> GLFW.GLFW_KEY_GRAVE_ACCENT;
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
            default -> {
                // Single letters map onto uppercase ASCII, which matches the GLFW letter key
                // codes: "c" gives 'A' + 2 = 67. Digits are their own ASCII codes, and "f1" to
                // "f12" count from F1's 290.
                if (key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z') {
                    yield 'A' + (key.charAt(0) - 'a');
                }
                if (key.length() == 1 && key.charAt(0) >= '0' && key.charAt(0) <= '9') {
                    yield key.charAt(0);
                }
                if (key.matches("f([1-9]|1[0-2])")) {
                    // "f5" gives 289 + 5 = 294, which is F5 because F1 is 290.
                    yield 289 + Integer.parseInt(key.substring(1));
                }
                // Any other name is the raw code the screen saved.
                yield parsePositiveInt(key, -1);
            }
        };
    }

    /**
     * Zero counts as valid. "0" returns 0, while "-3" and "abc" both return the fallback.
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
        class_310 client = class_310.method_1551();
        // When field_1724 is null the message is dropped without any error; the false flag is what
        // separates this path from sendActionBarMessage.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }

    private void sendActionBarMessage(String message) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // Same call as sendChatMessage but with true, so it shares the same null guard.
            client.field_1724.method_7353(class_2561.method_43470(message), true);
        }
    }

    /**
     * Bindings come from mod.settings() on every tick, so settings edits take effect on the next
     * tick without re-registering anything.
     */
    private void tickMacroBindings(class_310 client, CyanKeysMod mod, FabricCyanRuntime runtime) {
        // The window handle is read once per tick and is used only for mouse polling.
        long window = client.method_22683().method_4490();
        for (CyanMacroBinding binding : mod.settings().bindings()) {
            if (!binding.canRegisterKeybind()) {
                continue;
            }
            int code = inputCode(binding.key());
            if (code == -1) {
                continue;
            }
            boolean isDown = binding.key().type() == CyanKeyInput.Type.MOUSE
                    ? org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, code) == 1
                    : class_3675.method_15987(client.method_22683(), code);
            // The state array is created lazily with both slots false, so a key already held on
            // the first poll counts as just pressed.
            boolean[] state = macroKeyState.computeIfAbsent(binding.id(), ignored -> new boolean[2]);
            boolean wasDown = state[0];
            boolean toggleActive = state[1];
            boolean justPressed = isDown && !wasDown;
            // Edge tracking is updated every tick, before the trigger mode is applied.
            state[0] = isDown;
            // click and repeat fire once per press, as does any unrecognized kind. toggle flips
            // the flag on each press and fires only when it turns on. For toggle_repeat, the first
            // press sets the flag and fires on that tick and every tick after; the next press
            // clears it, and that tick does not fire. hold_repeat fires on every tick the key is
            // down.
            switch (binding.triggerKind()) {
                case "click" -> {
                    if (justPressed) mod.runBoundMacro(runtime, binding);
                }
                case "toggle" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                        if (state[1]) mod.runBoundMacro(runtime, binding);
                    }
                }
                case "repeat" -> {
                    if (justPressed) mod.runBoundMacro(runtime, binding);
                }
                case "toggle_repeat" -> {
                    if (justPressed) {
                        state[1] = !toggleActive;
                    }
                    // Runs after the flip, so the tick that switches toggle_repeat on already
                    // fires.
                    if (state[1]) mod.runBoundMacro(runtime, binding);
                }
                case "hold_repeat" -> {
                    if (isDown) mod.runBoundMacro(runtime, binding);
                }
                default -> {
                    if (justPressed) mod.runBoundMacro(runtime, binding);
                }
            }
        }
    }

    private void tickKeybindActions(class_310 client) {
        for (Map.Entry<String, MemoryCyanKeybinds.KeybindAction> entry : keybindActions.entrySet()) {
            // Ids starting with "macro." are skipped here because macros are driven by
            // tickMacroBindings from the settings instead.
            if (entry.getKey().startsWith("macro.")) {
                continue;
            }
            // Only the action's default input is polled.
            CyanKeyInput input = entry.getValue().defaultInput();
            int code = inputCode(input);
            if (code == -1) {
                continue;
            }
            boolean isDown = isInputDown(client, input, code);
            boolean[] state = keybindState.computeIfAbsent(entry.getKey(), ignored -> new boolean[1]);
            boolean wasDown = state[0];
            state[0] = isDown;
            // Fires only on the tick the input goes from up to down; holding it does not repeat.
            if (isDown && !wasDown) {
                entry.getValue().action().run();
            }
        }
    }

    private boolean isInputDown(class_310 client, CyanKeyInput input, int code) {
        long window = client.method_22683().method_4490();
        // A mouse button counts as down when GLFW reports 1 (pressed); keyboard state goes through
        // class_3675 with the client's window.
        return input.type() == CyanKeyInput.Type.MOUSE
                ? org.lwjgl.glfw.GLFW.glfwGetMouseButton(window, code) == 1
                : class_3675.method_15987(client.method_22683(), code);
    }
}
