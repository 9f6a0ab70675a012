/*
 * Checks the mod on NeoForge 1.21.11 against one game session started once from SETTINGS: each
 * test sends console lines through session.run and compares the text it returns. The session is
 * static, so inventory, toggle state and the saved file carry from test to test. The inventory
 * tests therefore use separate player slots (10 to 18), and the toggle test switches twice so
 * execution ends enabled. The private helpers build the action JSON that the bindings in SETTINGS
 * embed.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.brinonix.cyankeys.platform.GameSession.binding;
import static dev.brinonix.cyankeys.platform.GameSession.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The commands, macro bindings and actions and saved settings on NeoForge 1.21 with saved macros,
 * and the 1.21 inventory rules: clicks through handleInventoryMouseClick and the selected slot read
 * from Inventory.selected.
 */
class NeoForge21MacroTest {
    /**
     * Thirteen bindings, a number the info and list tests both check, so adding one changes both.
     * Bindings on key unknown are started only through /cyankeys:run here. In actions, the
     * transfer takes stone from player slots 0 and 2 (source mode ALL) into container slots 0 and
     * 1; with 5 and 7 stone given, container slot 0 ends with 12.
     */
    private static final String SETTINGS = GameSession.settings(
            binding("click", "a", "click", 1, chat("click")),
            binding("toggle", "b", "toggle", 1, chat("toggle")),
            binding("repeat", "c", "repeat", 3, chat("repeat")),
            binding("toggle_repeat", "d", "toggle_repeat", 1, chat("toggle repeat")),
            binding("hold", "e", "hold_repeat", 1, chat("hold") + "," + delay(2)),
            binding("fail", "f", "click", 1, move(player(99), player(0)) + "," + chat("never")),
            binding("later", "unknown", "click", 1, chat("a") + "," + delay(2) + "," + chat("b")),
            binding("actions", "unknown", "click", 1, String.join(",",
                    "{\"type\":\"player_options\",\"value\":{\"options\":{\"cape\":false,\"jacket\":true,\"leftSleeve\":true,"
                            + "\"rightSleeve\":true,\"leftPants\":true,\"rightPants\":true,\"hat\":false,\"mainHand\":\"LEFT\"}}}",
                    pose("SNEAK", "TOGGLE"), pose("SPRINT", "ENABLE"), pose("CRAWL", "ENABLE"), pose("SWIM", "DISABLE"), pose("FALL_FLY", "ENABLE"),
                    "{\"type\":\"swing_hand\",\"value\":{\"hand\":\"MAIN\"}}",
                    "{\"type\":\"run_command\",\"value\":{\"command\":\"say hi\"}}",
                    delay(1),
                    "{\"type\":\"drop\",\"value\":{\"mode\":0,\"itemIds\":[\"minecraft:dirt\"],\"from\":" + player(0)
                            + ",\"sourceSlots\":[],\"sourceSlotMode\":\"ANY\"}}",
                    transfer(1, player(0), "{\"scope\":\"CONTAINER\",\"index\":0}", "0,2", "ALL", "0,1", false))),
            binding("merge", "unknown", "click", 1, move(player(10), player(11))),
            binding("swap", "unknown", "click", 1, transfer(1, player(12), player(13), "12", "ANY", "13", true)),
            binding("different", "unknown", "click", 1, move(player(14), player(15))),
            binding("full", "unknown", "click", 1, transfer(1, player(16), player(17), "16", "ANY", "17", true)),
            binding("hotbar", "unknown", "click", 1, "{\"type\":\"select_hotbar_slot\",\"value\":{\"slot\":6}},"
                    + transfer(2, player(0), player(18), "", "ANY", "18", false)));

    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("neoforge", "1.21.11", SETTINGS);
    }

    @Test
    void infoCommandShowsVersionsAndMacroCount() {
        assertEquals("[chat] cyankeys 0.1.1\n[chat] cyancore 0.1.2\n[chat] macros 13\n", session.run("/cyankeys"));
    }

    @Test
    void toggleCommandFlipsMacroExecution() {
        // While disabled, run click only warns on the action bar; the second toggle turns
        // execution back on, so the last run sends click and later tests find it enabled.
        assertEquals("[chat] cyankeys disabled\n[action bar] cyankeys is disabled\n[chat] cyankeys enabled\n[sent chat] click\n",
                session.run("/cyankeys:toggle", "/cyankeys:run click", "/cyankeys:toggle", "/cyankeys:run click"));
    }

    @Test
    void listCommandShowsEachBindingWithItsKey() {
        String list = session.run("/cyankeys:list");
        // One chat line per binding, in the order SETTINGS declares them, each key shown as
        // key.keyboard plus its short name.
        assertEquals(13, list.lines().count());
        assertTrue(list.startsWith("[chat] click -> key.keyboard.a\n[chat] toggle -> key.keyboard.b\n"), list);
    }

    @Test
    void runCommandWaitsTheDelayAndWarnsOnTheActionBar() {
        // The first call shows a but not b; b comes out only on the next tick, the second after
        // the run, when the two-tick delay ends.
        assertEquals("[sent chat] a\n", session.run("/cyankeys:run later", "tick"));
        assertEquals("[sent chat] b\n", session.run("tick"));
        // Both mistakes are reported on the action bar, not in chat.
        assertEquals("[action bar] Usage: cyankeys:run <macroId>\n[action bar] Unknown macro: nope\n",
                session.run("/cyankeys:run", "/cyankeys:run nope"));
    }

    @Test
    void boundMacrosRunByTheirTrigger() {
        // Per binding: a sends once though held two ticks; the two presses of b give one send; one
        // press of c sends three times; d sends on each of three ticks after its first press, and
        // its second press adds none; e held three ticks gives two; f warns about slot 99 and its
        // later chat never is not sent.
        assertEquals("[sent chat] click\n[sent chat] toggle\n" + "[sent chat] repeat\n".repeat(3)
                        + "[sent chat] toggle repeat\n".repeat(3) + "[sent chat] hold\n".repeat(2)
                        + "[action bar] Source slot is out of range: 99\n",
                session.run("press a", "tick", "tick", "release a", "tick",
                        "press b", "tick", "release b", "tick", "press b", "tick", "release b", "tick",
                        "press c", "tick", "release c",
                        "press d", "tick", "tick", "release d", "tick", "press d", "tick", "release d", "tick",
                        "press e", "tick", "tick", "tick", "release e", "tick 3",
                        "press f", "tick", "release f"));
    }

    @Test
    void actionsChangeThePlayerAndFillTheChest() {
        // The drop sits after delay(1), so the tick is needed before it happens; it finds the dirt
        // in slot 5 by item id, as its source slot list is empty.
        String out = session.run("give 0 minecraft:stone 5", "give 2 minecraft:stone 7", "give 5 minecraft:dirt 3", "chest",
                "/cyankeys:run actions", "tick", "state");
        assertTrue(out.contains("[sent command] /say hi\n[drop] 3 minecraft:dirt\n"), out);
        assertTrue(out.contains("[state] container 0=12 minecraft:stone\n"), out);
        // Sneak was toggled on from off; CRAWL enabled shows as pose SWIMMING while swimming stays
        // false; cape and hat, set false, are missing from the skin list.
        assertTrue(out.contains("[state] sneaking true, sprinting true, swimming false, fall flying true, pose SWIMMING, swinging MAIN_HAND\n"
                + "[state] skin JACKET LEFT_SLEEVE RIGHT_SLEEVE LEFT_PANTS_LEG RIGHT_PANTS_LEG, main hand LEFT\n"), out);
    }

    @Test
    void screenSavesWhatWasLoadedUnchanged() throws Exception {
        session.run("menu", "click 850 520", "click 850 520", "key escape");
        // Compared as parsed JSON, so only the content has to match, not the spacing of the text.
        assertEquals(JsonParser.parseString(SETTINGS), JsonParser.parseString(GameSession.savedSettings()));
    }

    @Test
    void mergeFillsTheTargetAndClicksTheRestBack() {
        // 40 and 50 stone make 90; the target stops at 64 and the 26 left go back to the source
        // slot.
        assertTrue(session.run("give 10 minecraft:stone 40", "give 11 minecraft:stone 50", "/cyankeys:run merge", "state")
                .contains("10=26 minecraft:stone, 11=64 minecraft:stone"));
    }

    @Test
    void swapExchangesOtherItemsAndRefusesDifferentOrFullTargets() {
        String out = session.run("give 12 minecraft:oak_log 2", "give 13 minecraft:torch 4", "/cyankeys:run swap",
                "give 14 minecraft:stone 1", "give 15 minecraft:torch 1", "/cyankeys:run different",
                "give 16 minecraft:stone 1", "give 17 minecraft:stone 64", "/cyankeys:run full", "state");
        // The logs and torches trade places because swap is set and the items differ.
        assertTrue(out.contains("12=4 minecraft:torch, 13=2 minecraft:oak_log"), out);
        // different uses move_stack onto torches; full meets 64 stone, so even with swap set
        // nothing moves.
        assertTrue(out.contains("[action bar] Target slot contains a different item\n[action bar] Target stack is full\n"), out);
    }

    @Test
    void hotbarTransferTakesTheSelectedSlot() {
        String out = session.run("give 6 minecraft:egg 3", "/cyankeys:run hotbar", "state");
        // The transfer has mode 2 and no source slots, and takes the eggs from slot 6, which the
        // select step has just chosen.
        assertTrue(out.contains("18=3 minecraft:egg"), out);
        assertTrue(out.contains("selected 6"), out);
    }

    private static String player(int slot) {
        return "{\"scope\":\"PLAYER\",\"index\":" + slot + "}";
    }

    private static String delay(int ticks) {
        return "{\"type\":\"delay\",\"value\":{\"ticks\":" + ticks + "}}";
    }

    private static String pose(String animation, String mode) {
        return "{\"type\":\"player_animation\",\"value\":{\"animation\":\"" + animation + "\",\"mode\":\"" + mode + "\"}}";
    }

    private static String move(String from, String to) {
        return "{\"type\":\"move_stack\",\"value\":{\"from\":" + from + ",\"to\":" + to + "}}";
    }

    private static String transfer(int mode, String from, String to, String sources, String sourceMode, String targets, boolean swap) {
        // sources and targets are comma-separated slot numbers put inside the JSON arrays, so an
        // empty string gives an empty list.
        return ("{\"type\":\"transfer\",\"value\":{\"mode\":%d,\"itemIds\":[],\"from\":%s,\"to\":%s,\"containerTypeId\":\"player_inventory\","
                + "\"fromContainerTypeId\":\"player_inventory\",\"toContainerTypeId\":\"player_inventory\",\"sourceSlots\":[%s],"
                + "\"sourceSlotMode\":\"%s\",\"targetSlots\":[%s],\"targetSlotMode\":\"ANY\",\"swapItems\":%b}}")
                .formatted(mode, from, to, sources, sourceMode, targets, swap);
    }
}
