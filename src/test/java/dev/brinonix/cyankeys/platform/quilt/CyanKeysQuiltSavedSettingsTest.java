/*
 * Starts the mod on Quilt for 1.21.11 over a settings file laid out the way the screen saves it:
 * the binding every, with each action kind once, followed by GameSession.TRIGGER_BINDINGS. One
 * shared session presses the trigger keys, runs every with a chest open, and saves from the
 * screen, and the saved file is compared with the starting text.
 */
package dev.brinonix.cyankeys.platform.quilt;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Macro bindings and actions and saved settings through CyanKeysQuiltClient, started over settings
 * as the screen saves them: one binding with every action kind the screen writes, one per trigger
 * kind.
 */
class CyanKeysQuiltSavedSettingsTest {
    private static final String SAVED = GameSession.settings("""
              {"id": "every", "title": "every", "key": {"type": "KEYBOARD", "code": "key.keyboard.unknown"}, "triggerKind": "click",
               "repeatCount": 1, "enabled": true, "macroId": "every", "macroTitle": "every", "actions": [
                {"type": "transfer", "value": {"mode": 0, "itemIds": ["minecraft:diamond"], "from": {"scope": "PLAYER", "index": 0},
                 "to": {"scope": "CONTAINER", "index": 3}, "containerTypeId": "single_chest", "fromContainerTypeId": "player_inventory",
                 "toContainerTypeId": "single_chest", "sourceSlots": [], "sourceSlotMode": "ANY", "targetSlots": [3],
                 "targetSlotMode": "ANY", "swapItems": true}},
                {"type": "drop", "value": {"mode": 1, "itemIds": [], "from": {"scope": "PLAYER", "index": 2}, "sourceSlots": [2],
                 "sourceSlotMode": "ANY"}},
                {"type": "select_hotbar_slot", "value": {"slot": 3}},
                {"type": "swing_hand", "value": {"hand": "OFF"}},
                {"type": "player_animation", "value": {"animation": "CRAWL", "mode": "ENABLE"}},
                {"type": "player_options", "value": {"options": {"cape": false, "jacket": true, "leftSleeve": true, "rightSleeve": true,
                 "leftPants": true, "rightPants": true, "hat": false, "mainHand": "LEFT"}}},
                {"type": "send_chat", "value": {"message": "hi all"}},
                {"type": "run_command", "value": {"command": "say hello"}},
                {"type": "delay", "value": {"ticks": 2}},
                {"type": "send_chat", "value": {"message": "later"}}]}""", GameSession.TRIGGER_BINDINGS);
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("quilt", "1.21.11", SAVED);
    }

    @Test
    void macroKeysRunByTheirTrigger() {
        // Presses and expected output both come from GameSession, matching the bindings it adds to
        // SAVED.
        assertEquals(GameSession.TRIGGERED, session.run(GameSession.TRIGGER_PRESSES));
        // A key typed while a screen that is not a container's is open runs nothing.
        assertEquals("[screen] CyanKeysQuiltConfigScreen\n[screen] closed\n", session.run("menu", "press c", "tick", "release c", "key escape"));
    }

    @Test
    void everyActionKindActsOnTheGameAndTheDelayWaitsItsTicks() {
        // The five diamonds from player slot 0 land in chest slot 3 and the 3 dirt from slot 2 are
        // dropped, leaving the inventory empty; slot 3 is selected, the off hand swings and CRAWL
        // shows as pose SWIMMING.
        String out = session.run("give 0 minecraft:diamond 5", "give 2 minecraft:dirt 3", "chest", "/cyankeys:run every", "tick", "state");
        assertTrue(out.endsWith("[drop] 3 minecraft:dirt\n[sent chat] hi all\n[sent command] /say hello\n"
                + "[state] inventory empty\n[state] container 3=5 minecraft:diamond\n[state] carried nothing, selected 3\n"
                + "[state] sneaking false, sprinting false, swimming false, fall flying false, pose SWIMMING, swinging OFF_HAND\n"
                + "[state] skin JACKET LEFT_SLEEVE RIGHT_SLEEVE LEFT_PANTS_LEG RIGHT_PANTS_LEG, main hand LEFT\n"), out);
        // later waits out the two-tick delay and arrives on the second tick after the run.
        assertEquals("[sent chat] later\n", session.run("tick"));
    }

    @Test
    void theScreenSavesWhatWasLoadedUnchanged() throws Exception {
        // Deleting the file first means the comparison reads what the screen writes now, not the
        // file the game started from.
        Files.delete(GameSession.settingsFile());
        session.run("menu", "click 215 196", "click 46 522");
        // Compared as parsed JSON, so spacing in SAVED does not matter; each action kind must come
        // back unchanged.
        assertEquals(JsonParser.parseString(SAVED), JsonParser.parseString(GameSession.savedSettings()));
    }
}
