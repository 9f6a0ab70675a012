/*
 * Starts one game session on Fabric 26.1.2 from the settings in SAVED, drives it with console
 * lines through session.run, and checks what is printed and what GameSession.savedSettings
 * returns. The session and the settings file outlive each test, so they are shared state. One test
 * saves the file through the config screen, and another overwrites it and then deletes it. The
 * session must be started before any run call.
 */
package dev.brinonix.cyankeys.platform.fabric26;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Macro actions and saved settings on Fabric 26.1: the game starts on settings the config screen
 * saved, a binding on J with a step of every action kind the screen offers (the starter binding
 * holds the move-stack kind).
 */
class CyanKeysFabric26SavedSettingsTest {
    /**
     * GameSession.settings wraps these two bindings in a full settings document, since the save
     * test compares the saved file to SAVED itself. In the test below, the chat, command and drop
     * lines come out in the order the J binding lists those steps.
     */
    private static final String SAVED = GameSession.settings("""
              {"id": "move_hotbar_0_to_8", "title": "Move hotbar slot 0 to slot 8", "key": {"type": "KEYBOARD", "code": "key.keyboard.unknown"},
               "triggerKind": "click", "repeatCount": 1, "enabled": false, "macroId": "move_hotbar_0_to_8", "macroTitle": "Move hotbar slot 0 to slot 8",
               "actions": [{"type": "move_stack", "value": {"from": {"scope": "PLAYER", "index": 0}, "to": {"scope": "PLAYER", "index": 8}}}]},
              {"id": "custom_2", "title": "New Keybind 2", "key": {"type": "KEYBOARD", "code": "key.keyboard.j"}, "triggerKind": "click",
               "repeatCount": 1, "enabled": true, "macroId": "custom_2", "macroTitle": "New Keybind 2", "actions": [
                {"type": "swing_hand", "value": {"hand": "MAIN"}}, {"type": "swing_hand", "value": {"hand": "OFF"}},
                {"type": "select_hotbar_slot", "value": {"slot": 3}},
                {"type": "player_animation", "value": {"animation": "SNEAK", "mode": "ENABLE"}},
                {"type": "player_animation", "value": {"animation": "SPRINT", "mode": "TOGGLE"}},
                {"type": "player_animation", "value": {"animation": "CRAWL", "mode": "TOGGLE"}},
                {"type": "player_animation", "value": {"animation": "SWIM", "mode": "TOGGLE"}},
                {"type": "player_animation", "value": {"animation": "FALL_FLY", "mode": "TOGGLE"}},
                {"type": "player_options", "value": {"options": {"cape": true, "jacket": true, "leftSleeve": true, "rightSleeve": true,
                  "leftPants": true, "rightPants": true, "hat": false, "mainHand": "LEFT"}}},
                {"type": "send_chat", "value": {"message": "hi"}}, {"type": "run_command", "value": {"command": "say yo"}},
                {"type": "delay", "value": {"ticks": 1}},
                {"type": "drop", "value": {"mode": 0, "itemIds": ["minecraft:dirt"], "from": {"scope": "PLAYER", "index": 0},
                  "sourceSlots": [], "sourceSlotMode": "ANY"}},
                {"type": "transfer", "value": {"mode": 1, "itemIds": [], "from": {"scope": "PLAYER", "index": 0},
                  "to": {"scope": "CONTAINER", "index": 0}, "containerTypeId": "single_chest", "fromContainerTypeId": "player_inventory",
                  "toContainerTypeId": "single_chest", "sourceSlots": [0], "sourceSlotMode": "ANY", "targetSlots": [0],
                  "targetSlotMode": "ANY", "swapItems": false}}]}""");

    /**
     * Created once for the class and reused by every test, so inventory, screen and toggle state
     * carry over from one test to the next.
     */
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        // Runs before any test, so the mod's first load reads SAVED as its saved settings.
        session = GameSession.start("fabric", "26.1.2", SAVED);
    }

    /**
     * An edit and its undo make the screen save the loaded settings again.
     */
    @Test
    void savedSettingsLoadAgainWithEveryActionKind() throws Exception {
        // The click at 880 523 flips the global enabled flag, and ctrl+z undoes it. The settings
        // are written when escape closes the screen, so the file holds the loaded settings once
        // more.
        session.run("menu", "click 880 523", "key ctrl+z", "key escape");
        // Parsed trees are compared, so the text block's whitespace and key order make no
        // difference, only names and values.
        assertEquals(JsonParser.parseString(SAVED), JsonParser.parseString(GameSession.savedSettings()));
    }

    @Test
    void loadedMacroActsOnTheInventoryChestAndPlayer() {
        // Slot 0 holds 5 stone and slot 4 holds 7 dirt. The drop step names slot 0 but filters on
        // dirt, so it throws the 7 dirt, and the transfer moves the 5 stone to chest slot 0,
        // leaving the inventory empty. Hat is false, so HAT is missing from the skin line.
        assertEquals("""
                [chest] opened, 27 slots
                [sent chat] hi
                [sent command] /say yo
                [drop] 7 minecraft:dirt
                [state] inventory empty
                [state] container 0=5 minecraft:stone
                [state] carried nothing, selected 3
                [state] sneaking true, sprinting true, swimming true, fall flying true, pose SWIMMING, swinging OFF_HAND
                [state] skin CAPE JACKET LEFT_SLEEVE RIGHT_SLEEVE LEFT_PANTS_LEG RIGHT_PANTS_LEG, main hand LEFT
                """, session.run("give 0 minecraft:stone 5", "give 4 minecraft:dirt 7", "chest", "press j", "tick", "release j", "state"));
    }

    @Test
    void brokenOrMissingFileLoadsNothing() throws Exception {
        // Text that is not valid JSON must load as nothing, not throw.
        Files.writeString(GameSession.settingsFile(), "{broken");
        assertTrue(CyanKeysFabric26LocalSettingsStore.load().isEmpty());
        // The missing-file case; the file stays deleted for any test that runs after this one.
        Files.delete(GameSession.settingsFile());
        assertTrue(CyanKeysFabric26LocalSettingsStore.load().isEmpty());
    }
}
