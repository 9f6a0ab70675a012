package dev.brinonix.cyancore.platform.memory;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.api.keybind.CyanKeybinds;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key mappings kept by id in registration order, for the platform to register with the game.
 */
public final class MemoryCyanKeybinds implements CyanKeybinds {
    private final Map<String, KeybindAction> actions = new LinkedHashMap<>();

    @Override
    public void register(String id, CyanKeyInput defaultInput, Runnable action) {
        actions.put(id, new KeybindAction(id, defaultInput, action));
    }

    public Map<String, KeybindAction> registeredActions() {
        return Collections.unmodifiableMap(actions);
    }

    /**
     * A registered key mapping and the action it runs.
     */
    public record KeybindAction(String id, CyanKeyInput defaultInput, Runnable action) {
    }
}
