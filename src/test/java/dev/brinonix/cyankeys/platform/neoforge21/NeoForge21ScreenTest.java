package dev.brinonix.cyankeys.platform.neoforge21;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 1, 6, 7 and 10 on NeoForge 1.21, started over a broken settings file, and the 1.21
 * number-based input handlers of the config screen (key capture, Escape, mouse release).
 */
class NeoForge21ScreenTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("neoforge", "1.21.11", "{broken");
    }

    @Test
    void brokenSettingsFileLeavesTheDefaults() {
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
        session.run("menu", "click 80 302", "click 255 58", "type X", "click 255 150", "key j", "click 255 220",
                "click 470 108", "scroll 400 250 -30", "click 380 294", "scroll 580 200 -8", "scroll 580 300 -20",
                "click 587 153", "scroll 580 300 4", "click 557 153");
        String[][] undoRedo = {{"click 500 17", "From: player"}, {"key ctrl+y", "From: hotbar"},
                {"key ctrl+z", "From: player"}, {"click 590 17", "From: hotbar"}};
        for (String[] step : undoRedo) {
            assertTrue(session.run(step[0], "render").contains(step[1]), step[0]);
        }
        assertFalse(session.run("click 80 302", "down 186 152", "wait 1100", "render", "up 186 152").contains("New Keybind 3"));
        assertEquals("[screen] closed\n", session.run("click 40 340"));
        String saved = JsonParser.parseString(GameSession.savedSettings()).toString();
        assertTrue(saved.endsWith("{\"id\":\"custom_2\",\"title\":\"New Keybind 2X\",\"key\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.j\"},"
                + "\"triggerKind\":\"toggle\",\"repeatCount\":1,\"enabled\":true,\"macroId\":\"custom_2\",\"macroTitle\":\"New Keybind 2X\","
                + "\"actions\":[{\"type\":\"transfer\",\"value\":{\"mode\":1,\"itemIds\":[],\"from\":{\"scope\":\"PLAYER\",\"index\":0},"
                + "\"to\":{\"scope\":\"CONTAINER\",\"index\":3},\"containerTypeId\":\"single_chest\",\"fromContainerTypeId\":\"player_inventory\","
                + "\"toContainerTypeId\":\"single_chest\",\"sourceSlots\":[0],\"sourceSlotMode\":\"ANY\",\"targetSlots\":[3],"
                + "\"targetSlotMode\":\"ANY\",\"swapItems\":false}}]}]}"), saved);
        assertEquals("[action bar] Open a container first\n", session.run("/cyankeys:run custom_2"));
    }

    @Test
    void captureTakesAMouseButtonAndEscapeCancelsIt() {
        session.run("menu", "click 255 150");
        assertTrue(session.run("key escape", "render").contains("249 148 Click to bind..."));
        assertTrue(session.run("click 255 150", "click 255 150 1", "render").contains("key.mouse.1"));
        session.run("key ctrl+z", "key escape");
    }

    @Test
    void releasingBeforeTheHoldEndsKeepsTheKeybind() {
        assertTrue(session.run("menu", "down 186 90", "up 186 90", "wait 1100", "render", "key escape")
                .contains("24 82 Move hotbar slot 0 to ..."));
    }
}
