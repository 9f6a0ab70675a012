package dev.brinonix.cyankeys.platform.fabric262;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, the info, toggle and list commands, the keys and the config screen on Fabric 26.2
 * through fabric262's client, started with no saved settings; the settings key opens the screen
 * through client.gui over the open one.
 */
class CyanKeysFabric262ClientTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("fabric", "26.2", null);
    }

    @Test
    void startsWithTheDefaultsAndListsThem() {
        assertTrue(session.run("/cyankeys:list").startsWith("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n"));
    }

    @Test
    void versionCommandNamesModCyancoreAndMacros() {
        assertTrue(session.run("/cyankeys").startsWith("[chat] cyankeys 0.1.1\n[chat] cyancore 0.1.2\n[chat] macros "));
    }

    @Test
    void toggleCommandFlipsMacroExecution() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n", session.run("/cyankeys:toggle", "/cyankeys:toggle"));
    }

    @Test
    void settingsKeyOpensOverTheOpenScreenAndDoneGoesBack() {
        // The press waits for the next tick, when the menu's screen is open.
        String screen = "[screen] CyanKeysConfigScreen\n";
        assertEquals(screen + screen + screen + "[screen] closed\n",
                session.run("press grave.accent", "release grave.accent", "menu", "tick", "click 44 520", "key escape"));
    }

    @Test
    void kKeyFlipsMacroExecution() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n",
                session.run("press k", "tick", "release k", "press k", "tick", "release k"));
    }

    @Test
    void screenEditsAreSavedAndReachTheMod() throws Exception {
        // New keybind renamed and bound to J, a transfer step from hotbar slot 0 to chest slot 2.
        session.run("menu", "click 88 482", "click 328 60", "type X", "click 288 150", "key j",
                "click 599 108", "click 398 157", "click 408 397",
                "scroll 719 160 -40", "click 730 271", "scroll 719 300 6", "click 694 287");
        String[][] undoRedo = {{"click 840 18", "From: player"}, {"key ctrl+y", "From: hotbar"},
                {"key ctrl+z", "From: player"}, {"click 910 18", "From: hotbar"}};
        for (String[] step : undoRedo) {
            assertTrue(session.run(step[0], "render").contains(step[1]), step[0]);
        }
        // The toggle trigger, then a third keybind held on its delete icon.
        assertFalse(session.run("click 288 218", "click 88 482", "down 216 154", "wait 1100", "render", "up 216 154")
                .contains("New Keybind 3"));
        assertEquals("[screen] closed\n", session.run("click 44 520"));
        assertTrue(JsonParser.parseString(GameSession.savedSettings()).toString().endsWith("{\"id\":\"custom_2\",\"title\":\"New Keybind 2X\","
                + "\"key\":{\"type\":\"KEYBOARD\",\"code\":\"key.keyboard.j\"},\"triggerKind\":\"toggle\",\"repeatCount\":1,\"enabled\":true,"
                + "\"macroId\":\"custom_2\",\"macroTitle\":\"New Keybind 2X\",\"actions\":[{\"type\":\"transfer\",\"value\":{\"mode\":1,"
                + "\"itemIds\":[],\"from\":{\"scope\":\"PLAYER\",\"index\":0},\"to\":{\"scope\":\"CONTAINER\",\"index\":2},"
                + "\"containerTypeId\":\"single_chest\",\"fromContainerTypeId\":\"player_inventory\",\"toContainerTypeId\":\"single_chest\","
                + "\"sourceSlots\":[0],\"sourceSlotMode\":\"ANY\",\"targetSlots\":[2],\"targetSlotMode\":\"ANY\",\"swapItems\":false}}]}]}"));
        assertEquals("[action bar] Open a container first\n", session.run("/cyankeys:run custom_2"));
        // With the list scrolled one notch, a row partly hidden below it lies over New Keybind, which still takes the click.
        session.run("menu");
        for (int i = 0; i < 14; i++) {
            session.run("click 94 483");
        }
        assertEquals(18, session.run("scroll 100 200 -1", "click 94 483", "key escape", "/cyankeys:list").lines().count());
    }
}
