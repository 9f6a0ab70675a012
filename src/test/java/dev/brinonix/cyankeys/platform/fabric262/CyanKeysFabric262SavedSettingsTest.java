/*
 * Starts one Fabric 26.2 session on SETTINGS and checks the run command, delays, key triggers, the
 * effects of actions on the live game, and that the settings save back unchanged. All tests share
 * the session, so inventory and chest state carry from one test to the next. The swap and action
 * tests each open a chest first so their container slots exist.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The run command, macro bindings and actions and saved settings on Fabric 26.2 through fabric262's
 * client, started over saved settings with a binding of each trigger kind and every action kind;
 * and fabric262's swap of two stacks.
 */
class CyanKeysFabric262SavedSettingsTest {
    /**
     * Besides GameSession.TRIGGER_BINDINGS there are three click bindings. "all" is on F and has a
     * step of each kind: slot 2, off-hand swing, sneak, skin options, chat, command, a one-tick
     * delay, dropping dirt, slot 0 to chest slot 4, and slot 1 to slot 8. "slow" and "swap" are on
     * key.keyboard.unknown, so only /cyankeys:run starts them.
     */
    private static final String SETTINGS = GameSession.settings(GameSession.TRIGGER_BINDINGS,
            binding("all", "f", "{\"type\":\"select_hotbar_slot\",\"value\":{\"slot\":2}},"
                    + "{\"type\":\"swing_hand\",\"value\":{\"hand\":\"OFF\"}},"
                    + "{\"type\":\"player_animation\",\"value\":{\"animation\":\"SNEAK\",\"mode\":\"ENABLE\"}},"
                    + "{\"type\":\"player_options\",\"value\":{\"options\":{\"cape\":true,\"jacket\":true,\"leftSleeve\":true,"
                    + "\"rightSleeve\":true,\"leftPants\":true,\"rightPants\":true,\"hat\":false,\"mainHand\":\"LEFT\"}}},"
                    + GameSession.chat("hello") + ",{\"type\":\"run_command\",\"value\":{\"command\":\"time set day\"}},"
                    + "{\"type\":\"delay\",\"value\":{\"ticks\":1}},"
                    + "{\"type\":\"drop\",\"value\":{\"mode\":0,\"itemIds\":[\"minecraft:dirt\"],\"from\":{\"scope\":\"PLAYER\",\"index\":0},"
                    + "\"sourceSlots\":[],\"sourceSlotMode\":\"ANY\"}},"
                    + transfer(4, false)
                    + ",{\"type\":\"move_stack\",\"value\":{\"from\":{\"scope\":\"PLAYER\",\"index\":1},\"to\":{\"scope\":\"PLAYER\",\"index\":8}}}"),
            binding("slow", "unknown", GameSession.chat("first") + ",{\"type\":\"delay\",\"value\":{\"ticks\":2}}," + GameSession.chat("second")),
            binding("swap", "unknown", transfer(1, true)));

    /**
     * Created once and reused by every test in the class.
     */
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("fabric", "26.2", SETTINGS);
    }

    private static String binding(String id, String key, String actions) {
        // Every binding built here fires on click with a repeat count of 1.
        return GameSession.binding(id, key, "click", 1, actions);
    }

    /**
     * From hotbar slot 0 to the given slot of the open container.
     */
    private static String transfer(int targetSlot, boolean swap) {
        // The slot number goes into both to.index and targetSlots. The boolean is concatenated as
        // the JSON literal true or false.
        return "{\"type\":\"transfer\",\"value\":{\"mode\":1,\"itemIds\":[],\"from\":{\"scope\":\"PLAYER\",\"index\":0},"
                + "\"to\":{\"scope\":\"CONTAINER\",\"index\":" + targetSlot + "},\"containerTypeId\":\"single_chest\","
                + "\"fromContainerTypeId\":\"player_inventory\",\"toContainerTypeId\":\"single_chest\",\"sourceSlots\":[0],"
                + "\"sourceSlotMode\":\"ANY\",\"targetSlots\":[" + targetSlot + "],\"targetSlotMode\":\"ANY\",\"swapItems\":" + swap + "}}";
    }

    @Test
    void runCommandRunsAMacroThroughItsDelaysOrWarns() {
        // With no id the usage line is shown and an unknown id is reported. "slow" sends "first"
        // at once and then waits on its two-tick delay.
        assertEquals("[action bar] Usage: cyankeys:run <macroId>\n[action bar] Unknown macro: nope\n[sent chat] first\n",
                session.run("/cyankeys:run", "/cyankeys:run nope", "/cyankeys:run slow"));
        // First tick of the delay: nothing yet. The second tick ends it and "second" is sent.
        assertEquals("", session.run("tick"));
        assertEquals("[sent chat] second\n", session.run("tick"));
        // While disabled, the run command only reports that on the action bar.
        assertEquals("[chat] cyankeys disabled\n[action bar] cyankeys is disabled\n[chat] cyankeys enabled\n",
                session.run("/cyankeys:toggle", "/cyankeys:run slow", "/cyankeys:toggle"));
    }

    @Test
    void macroKeysFireByTheirTrigger() {
        // Presses for each trigger binding must give the output GameSession pairs with them.
        assertEquals(GameSession.TRIGGERED, session.run(GameSession.TRIGGER_PRESSES));
    }

    @Test
    void macroActionsChangeTheLiveGame() {
        session.run("chest", "give 0 minecraft:stone 5", "give 1 minecraft:bread 2", "give 5 minecraft:dirt 3");
        // Dirt is in slot 5, not slot 0, yet the drop step throws it because its item filter names
        // dirt.
        assertEquals("[sent chat] hello\n[sent command] /time set day\n[drop] 3 minecraft:dirt\n", session.run("press f", "tick", "release f"));
        // Stone moved from slot 0 to chest slot 4, and bread from slot 1 to slot 8. The selected
        // slot is 2 and the off hand swung last.
        assertEquals("[state] inventory 8=2 minecraft:bread\n[state] container 4=5 minecraft:stone\n[state] carried nothing, selected 2\n"
                + "[state] sneaking true, sprinting false, swimming false, fall flying false, pose STANDING, swinging OFF_HAND\n"
                + "[state] skin CAPE JACKET LEFT_SLEEVE RIGHT_SLEEVE LEFT_PANTS_LEG RIGHT_PANTS_LEG, main hand LEFT\n", session.run("state"));
    }

    @Test
    void swapMovesIntoAnEmptySlotExchangesOtherItemsAndRefusesAFullStack() {
        // First, 3 egg go into empty chest slot 1. Next, 64 bread in slot 0 trade places with
        // those eggs, so slot 0 gets egg 3 back and the chest slot holds bread 64.
        session.run("chest", "give 0 minecraft:egg 3", "/cyankeys:run swap", "give 0 minecraft:bread 64", "/cyankeys:run swap");
        String state = session.run("state");
        assertTrue(state.contains("inventory 0=3 minecraft:egg") && state.contains("container 1=64 minecraft:bread\n"), state);
        // 5 bread against a full stack of the same item cannot move, so the swap is refused.
        assertEquals("[action bar] Target stack is full\n", session.run("give 0 minecraft:bread 5", "/cyankeys:run swap"));
    }

    @Test
    void savedSettingsLoadAtStartAndSaveBackUnchanged() throws Exception {
        // The two clicks and escape save the settings; the file must parse to the same tree as
        // SETTINGS.
        session.run("menu", "click 900 520", "click 900 520", "key escape");
        assertEquals(JsonParser.parseString(SETTINGS), JsonParser.parseString(GameSession.savedSettings()));
    }
}
