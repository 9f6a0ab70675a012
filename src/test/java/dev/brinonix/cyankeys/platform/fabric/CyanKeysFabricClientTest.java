/*
 * All tests share one game session started once with the fabric loader and no saved settings, so
 * state carries from test to test; tests that toggle the mod toggle it twice to leave it enabled.
 * MethodOrderer.OrderAnnotation runs the unannotated tests before the one ordered
 * Integer.MAX_VALUE, so the bindings it adds are not seen by the others.
 */
package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, commands, keys, macro actions and config screen through CyanKeysFabricClient: its
 * commands, key mappings and tick come through Fabric API; the screen and inventories it uses are
 * quilt's, tested there. The editing test runs last, as it adds bindings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CyanKeysFabricClientTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        // Null settings delete any saved file first, so the mod starts from its defaults and the
        // starter binding has no key.
        session = GameSession.start("fabric", "1.21.11", null);
    }

    @Test
    void withoutSavedSettingsTheDefaultBindingIsListed() {
        assertEquals("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n", session.run("/cyankeys:list"));
    }

    @Test
    void versionCommand() {
        assertEquals("[chat] cyankeys 0.1.1\n[chat] cyancore 0.1.2\n[chat] macros 1\n", session.run("/cyankeys"));
    }

    @Test
    void toggleCommand() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n", session.run("/cyankeys:toggle", "/cyankeys:toggle"));
    }

    @Test
    void runCommandTakesItsIdAsAnArgumentAndWarns() {
        // Warnings print to the action bar and info to chat; the run while disabled only warns.
        assertEquals("[action bar] Usage: cyankeys:run <macroId>\n[action bar] Unknown macro: nope\n[chat] cyankeys disabled\n"
                        + "[action bar] cyankeys is disabled\n[chat] cyankeys enabled\n",
                session.run("/cyankeys:run", "/cyankeys:run nope", "/cyankeys:toggle", "/cyankeys:run move_hotbar_0_to_8", "/cyankeys:toggle"));
    }

    @Test
    void settingsKeyOpensTheScreen() {
        assertEquals("[screen] CyanKeysQuiltConfigScreen\n[screen] closed\n",
                session.run("press grave.accent", "tick", "release grave.accent", "key escape"));
    }

    @Test
    void toggleKeyRunsForEveryPressOfTheTick() {
        // Both presses fall in the same tick and each one toggles, so the pair cancels out.
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n",
                session.run("press k", "release k", "press k", "release k", "tick"));
    }

    @Test
    void starterMacroMovesTheStack() {
        // Five stone given to slot 0 end up in slot 8; startsWith allows for the rest of the state
        // printout.
        assertTrue(session.run("give 0 minecraft:stone 5", "/cyankeys:run move_hotbar_0_to_8", "state")
                .startsWith("[state] inventory 8=5 minecraft:stone\n"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void screensFromModMenuAndKeyEditTheRunningMod() throws Exception {
        // After the clicks in the Mod Menu screen and in the key-opened screen, two more bindings
        // exist.
        session.run("menu", "click 90 482", "click 46 522", "press grave.accent", "tick", "release grave.accent", "click 90 482", "key escape");
        assertEquals("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n[chat] custom_2 -> key.keyboard.unknown\n"
                + "[chat] custom_3 -> key.keyboard.unknown\n", session.run("/cyankeys:list"));
        // The new binding is also written to the settings file on disk.
        assertTrue(GameSession.savedSettings().contains("\"custom_3\""));
    }
}
