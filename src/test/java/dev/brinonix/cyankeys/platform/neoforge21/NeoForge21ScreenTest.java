/*
 * Checks the mod on NeoForge 1.21.11 when its settings file cannot be parsed: the game starts with
 * the default binding, and the tests drive the keys and the config screen through one shared
 * session. The editing test saves a new keybind and then runs it through the mod; the capture test
 * undoes its binding before closing the screen.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, the settings and toggle keys and the config screen on NeoForge 1.21, started over a
 * broken settings file, and the 1.21 number-based input handlers of the config screen (key capture,
 * Escape, mouse release).
 */
class NeoForge21ScreenTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("neoforge", "1.21.11", "{broken");
    }

    @Test
    void brokenSettingsFileLeavesTheDefaults() {
        // The default binding comes first in the list, with no key set.
        assertTrue(session.run("/cyankeys:list").startsWith("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n"));
    }

    @Test
    void graveKeyOpensTheScreen() {
        assertEquals("[screen] CyanKeysNeoForgeConfigScreen\n[screen] closed\n",
                session.run("press grave.accent", "tick", "release grave.accent", "key escape"));
    }

    @Test
    void kKeyFlipsMacroExecution() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n",
                session.run("press k", "tick", "release k", "press k", "tick", "release k"));
    }

    @Test
    void screenEditsAreSavedAndReachTheMod() throws Exception {
        // New keybind, renamed, bound to J, toggle trigger, a transfer step to chest slot 3 from hotbar slot 0.
        session.run("menu", "click 80 482", "click 283 58", "type X", "click 283 150", "key j", "click 283 220",
                "click 599 108", "scroll 428 250 -30", "click 408 474", "scroll 709 200 -8", "scroll 709 300 -20",
                "click 748 271", "scroll 709 300 4", "click 694 251");
        // Each pair is an input and a text the next render must contain; the four inputs move the
        // transfer step's From label back and forth between player and hotbar.
        String[][] undoRedo = {{"click 820 17", "From: player"}, {"key ctrl+y", "From: hotbar"},
                {"key ctrl+z", "From: player"}, {"click 910 17", "From: hotbar"}};
        for (String[] step : undoRedo) {
            assertTrue(session.run(step[0], "render").contains(step[1]), step[0]);
        }
        // Held past the wait, the press removes the keybind just added, so the render taken before
        // release must not list it; in the last test an early release keeps the row.
        assertFalse(session.run("click 80 482", "down 214 152", "wait 1100", "render", "up 214 152").contains("New Keybind 3"));
        assertEquals("[screen] closed\n", session.run("click 40 520"));
        // Reparsed so the check runs on Gson's compact form; the new binding is the last entry of
        // the bindings array.
        String saved = JsonParser.parseString(GameSession.savedSettings()).toString();
        assertTrue(saved.endsWith("{\"id\":\"custom_2\",\"title\":\"New Keybind 2X\",\"key\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.j\"},"
                + "\"triggerKind\":\"toggle\",\"repeatCount\":1,\"enabled\":true,\"macroId\":\"custom_2\",\"macroTitle\":\"New Keybind 2X\","
                + "\"actions\":[{\"type\":\"transfer\",\"value\":{\"mode\":1,\"itemIds\":[],\"from\":{\"scope\":\"PLAYER\",\"index\":0},"
                + "\"to\":{\"scope\":\"CONTAINER\",\"index\":3},\"containerTypeId\":\"single_chest\",\"fromContainerTypeId\":\"player_inventory\","
                + "\"toContainerTypeId\":\"single_chest\",\"sourceSlots\":[0],\"sourceSlotMode\":\"ANY\",\"targetSlots\":[3],"
                + "\"targetSlotMode\":\"ANY\",\"swapItems\":false}}]}]}"), saved);
        // Running the saved binding reaches the mod, which warns because its transfer goes to a
        // chest and none is open.
        assertEquals("[action bar] Open a container first\n", session.run("/cyankeys:run custom_2"));
    }

    @Test
    void captureTakesAMouseButtonAndEscapeCancelsIt() {
        session.run("menu", "click 283 150");
        // Escape is not taken as the new key: the render still shows Click to bind... rather than
        // a key name.
        assertTrue(session.run("key escape", "render").contains("277 148 Click to bind..."));
        // Clicking the row again and then clicking with mouse button 1 binds that button.
        assertTrue(session.run("click 283 150", "click 283 150 1", "render").contains("key.mouse.1"));
        // Undoes the mouse binding and closes the screen, so the keybind is left as the other
        // tests expect.
        session.run("key ctrl+z", "key escape");
    }

    @Test
    void releasingBeforeTheHoldEndsKeepsTheKeybind() {
        // Press and release both come before the wait, so the row is still there after it.
        assertTrue(session.run("menu", "down 214 90", "up 214 90", "wait 1100", "render", "key escape")
                .contains("24 82 Move hotbar slot 0 to slot 8"));
    }
}
