/*
 * Drives the mod on Quilt for 1.21.11 through one session started over unparseable settings, so
 * only the default binding exists. With OrderAnnotation the unannotated tests run before the one
 * ordered at Integer.MAX_VALUE, which adds custom_2 to the saved file. The toggle tests switch
 * twice and leave execution on.
 */
package dev.brinonix.cyankeys.platform.quilt;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, commands, keys and config screen through CyanKeysQuiltClient: the console calls the
 * hooks the two mixins call (command before it is sent, tick at its end). The editing test runs
 * last, as it adds a binding.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CyanKeysQuiltClientTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("quilt", "1.21.11", "{ broken");
    }

    @Test
    void brokenSettingsLeaveTheDefaultsAndTheCommandHookTakesOnlyTheModsCommands() {
        // /say hi is not one of the mod's commands, so the hook lets it through to be sent.
        assertEquals("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n[sent command] /say hi\n",
                session.run("/cyankeys:list", "/say hi"));
    }

    @Test
    void versionCommand() {
        // One macro, the default binding.
        assertEquals("[chat] cyankeys 0.1.1\n[chat] cyancore 0.1.2\n[chat] macros 1\n", session.run("/cyankeys"));
    }

    @Test
    void toggleCommand() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n", session.run("/cyankeys:toggle", "/cyankeys:toggle"));
    }

    @Test
    void runCommandSplitsItsArgumentAndWarns() {
        // The spaces around nope are dropped before lookup; while execution is off the run only
        // warns, and once it is back on the default macro moves five stone from slot 0 to slot 8.
        String out = session.run("/cyankeys:run", "/cyankeys:run   nope ", "/cyankeys:toggle", "/cyankeys:run move_hotbar_0_to_8",
                "/cyankeys:toggle", "give 0 minecraft:stone 5", "/cyankeys:run move_hotbar_0_to_8", "state");
        assertTrue(out.startsWith("[action bar] Usage: cyankeys:run <macroId>\n[action bar] Unknown macro: nope\n"
                + "[chat] cyankeys disabled\n[action bar] cyankeys is disabled\n[chat] cyankeys enabled\n"
                + "[state] inventory 8=5 minecraft:stone\n"), out);
    }

    @Test
    void settingsKeyOpensTheScreenOverTheOpenOne() {
        // Each opening prints a screen line even over an open screen: three openings, then one
        // close.
        assertEquals("[screen] CyanKeysQuiltConfigScreen\n".repeat(3) + "[screen] closed\n", session.run("menu",
                "press grave.accent", "tick", "release grave.accent", "tick", "click 46 522", "key escape"));
    }

    @Test
    void toggleKeyActsOncePerPress() {
        // Holding k over two ticks flips execution only once.
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n",
                session.run("press k", "tick", "tick", "release k", "tick", "press k", "tick", "release k", "tick"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void screenFromModMenuEditsSavesAndReachesTheMod() throws Exception {
        session.run("menu", "click 76 482", "click 328 59", "key backspace", "type Q", "click 288 150", "click 328 200 1",
                "click 288 240", "click 599 108", "click 408 181", "click 599 108", "scroll 428 250 -20", "click 408 330",
                "click 686 197", "type hi", "down 641 135", "wait 1100", "up 641 135");
        // The hold deletes the swing step, and the file lacks it before the screen closes.
        assertFalse(GameSession.savedSettings().contains("swing_hand"));
        session.run("key ctrl+z");
        // Undo puts the step back in the file at once, so each edit is saved as it happens.
        assertTrue(GameSession.savedSettings().contains("swing_hand"));
        // Redo deletes the step again before the click closes the screen; the new binding is
        // listed on mouse button 1.
        assertEquals("[screen] closed\n[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n[chat] custom_2 -> key.mouse.1\n",
                session.run("key ctrl+y", "click 46 522", "/cyankeys:list"));
        // Entry 1 of bindings, after the default, holds only the chat step, since the swing was
        // deleted again.
        assertEquals(JsonParser.parseString("""
                {"id": "custom_2", "title": "New Keybind Q", "key": {"type": "MOUSE", "code": "key.mouse.1"},
                 "triggerKind": "repeat", "repeatCount": 1, "enabled": true, "macroId": "custom_2", "macroTitle": "New Keybind Q",
                 "actions": [{"type": "send_chat", "value": {"message": "hi"}}]}"""),
                JsonParser.parseString(GameSession.savedSettings()).getAsJsonObject().getAsJsonArray("bindings").get(1));
    }
}
