/*
 * Checks that keybind settings come back unchanged through CyanKeybindSettingsCodec.toDto, Gson
 * serialization, Gson parsing into SettingsDto and fromDto, and how reading treats empty input and
 * an unknown action. Equality of the whole settings object is the round-trip check, so any field
 * the codec drops or alters on any action kind fails it.
 */
package dev.brinonix.cyancore.keybind.settings;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMoveStackAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.CONTAINER;
import static dev.brinonix.cyancore.keybind.macro.CyanInventoryScope.PLAYER;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ALL;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.ANY;
import static dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CyanKeybindSettingsCodecTest {
    private final Gson gson = new Gson();

    @Test
    void roundTripsEveryActionKind() {
        // One action of each kind, with values such as a container index of -1, the LEFT main hand
        // and mixed true and false options, so a field swapped with its neighbour or reset to a
        // default no longer matches.
        List<CyanMacroAction> actions = List.of(
                new CyanMoveStackAction(new CyanSlotReference(PLAYER, 0), new CyanSlotReference(PLAYER, 8)),
                new CyanTransferAction(0, List.of("minecraft:dirt"), new CyanSlotReference(PLAYER, 1),
                        new CyanSlotReference(CONTAINER, -1), "hopper", "player_inventory", "hopper",
                        List.of(1, 2), ALL, List.of(), NONE, true),
                new CyanDropAction(2, List.of(), new CyanSlotReference(PLAYER, 3), List.of(3), ANY),
                new CyanRunCommandAction("time set day"),
                new CyanSendChatAction("hi"),
                new CyanDelayAction(5),
                new CyanPlayerOptionsAction(new CyanPlayerOptions(true, false, true, false, true, false, true, CyanPlayerMainHand.LEFT)),
                new CyanSwingHandAction(CyanPlayerHand.OFF),
                new CyanSelectHotbarSlotAction(4),
                new CyanPlayerAnimationAction(CyanPlayerAnimation.FALL_FLY, CyanPlayerAnimationMode.DISABLE));
        // Disabled, a mouse menu key, a null third value and a repeat binding with count 3 all
        // must come back as written.
        CyanKeybindSettings settings = new CyanKeybindSettings(false, CyanKeyInput.mouse("key.mouse.3"), null,
                List.of(new CyanMacroBinding("b", "B", CyanKeyInput.keyboard("key.keyboard.j"), "repeat", 3,
                        new CyanMacro("m", "M", actions), true)));

        String json = gson.toJson(CyanKeybindSettingsCodec.toDto(settings));
        // The comparison is against the original object, not a second serialization, so a codec
        // that loses data the same way both times still fails.
        assertEquals(settings, read(json));
    }

    @Test
    void emptyFileGivesNullAndAnUnknownActionFails() {
        // Gson returns null for empty input, and fromDto passes that on as null rather than
        // building default settings.
        assertNull(read(""));
        // The action's type string "fly" names no action kind, and the parse exception surfaces
        // through read.
        assertThrows(JsonParseException.class, () -> read("{\"bindings\":[{\"actions\":[{\"type\":\"fly\"}]}]}"));
    }

    private CyanKeybindSettings read(String json) {
        // Both tests go through this one path: Gson parses into SettingsDto, then fromDto builds
        // the settings.
        return CyanKeybindSettingsCodec.fromDto(gson.fromJson(json, CyanKeybindSettingsCodec.SettingsDto.class));
    }
}
