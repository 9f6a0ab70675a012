package dev.brinonix.cyankeys.platform.fabric26;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, commands, keys, macro bindings and actions and config screen on Fabric 26.1, through
 * CyanKeysFabric26Client as the console joins it, and the screen's editing rules through its input
 * handlers. The game starts on saved settings: the starter binding and "chat" (key J, sends "hi").
 * Positions are those the screen draws on the console's 960x540 window.
 */
class CyanKeysFabric26ClientTest {
    private static final String SAVED = GameSession.settings("""
            {"id": "move_hotbar_0_to_8", "title": "Move hotbar slot 0 to slot 8", "key": {"type": "KEYBOARD", "code": "key.keyboard.unknown"},
             "triggerKind": "click", "repeatCount": 1, "enabled": false, "macroId": "move_hotbar_0_to_8", "macroTitle": "Move hotbar slot 0 to slot 8",
             "actions": [{"type": "move_stack", "value": {"from": {"scope": "PLAYER", "index": 0}, "to": {"scope": "PLAYER", "index": 8}}}]}""",
            GameSession.binding("chat", "j", "click", 2, GameSession.chat("hi")));
    private static final String PRESS_J = "press j";
    private static final String ADD_STEP = "click 599 109";
    private static final String CREATE_KEYBIND = "click 94 483";
    private static final String KEY_BUTTON = "click 288 151";

    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("fabric", "26.1.2", SAVED);
    }

    @Test
    void startLoadsTheSavedBindingsAndPollsThemEachTick() {
        assertEquals("[sent chat] hi\n", session.run(PRESS_J, "tick", "release j", "tick"));
        // J typed while a screen that is not a container's is open runs nothing.
        assertEquals("[screen] CyanKeysConfigScreen\n[screen] closed\n", session.run("menu", PRESS_J, "tick", "release j", "key escape"));
    }

    @Test
    void infoCommandShowsTheVersionsAndMacroCount() {
        assertTrue(session.run("/cyankeys").startsWith("[chat] cyankeys 0.1.1\n[chat] cyancore 0.1.2\n[chat] macros "));
    }

    @Test
    void toggleCommandFlipsExecution() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n", session.run("/cyankeys:toggle", "/cyankeys:toggle"));
    }

    @Test
    void listCommandShowsEachBindingAndItsKey() {
        assertTrue(session.run("/cyankeys:list").startsWith("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown\n[chat] chat -> key.keyboard.j\n"));
    }

    @Test
    void runCommandRunsTheMacroOrWarns() {
        String shown = session.run("give 0 minecraft:stone 5", "/cyankeys:run move_hotbar_0_to_8", "/cyankeys:run", "/cyankeys:run nope", "state");
        assertTrue(shown.startsWith("[action bar] Usage: cyankeys:run <macroId>\n[action bar] Unknown macro: nope\n"
                + "[state] inventory 8=5 minecraft:stone\n"), shown);
    }

    @Test
    void graveKeyOpensTheConfigScreenAndTheScreenTakesTheKeysThen() {
        assertEquals("[screen] CyanKeysConfigScreen\n[screen] closed\n", session.run("press grave.accent", "tick", "release grave.accent",
                "press grave.accent", "tick", "release grave.accent", "key escape"));
    }

    @Test
    void kKeyTogglesExecution() {
        assertEquals("[chat] cyankeys disabled\n[chat] cyankeys enabled\n", session.run("press k", "tick", "release k", "press k", "tick", "release k"));
    }

    /**
     * Each trigger is chosen on the screen for "chat" (repeat count 2), then J is held 3 ticks, released 2
     * ticks, and pressed again for one tick.
     */
    @Test
    void boundMacroRunsAsItsTriggerKindSays() {
        int[][] rowAndRuns = {{219, 1}, {241, 4}, {263, 5}, {285, 4}, {197, 2}};
        for (int[] trigger : rowAndRuns) {
            session.run("menu", "click 30 110", "click 288 " + trigger[0], "key escape");
            String shown = session.run(PRESS_J, "tick 3", "release j", "tick 2", PRESS_J, "tick", "release j", "tick 2");
            assertEquals(trigger[1], shown.split("\\[sent chat] hi", -1).length - 1, "row " + trigger[0]);
        }
    }

    @Test
    void transferStepTakesTheSlotsPickedOnItsLayouts() throws Exception {
        session.run("menu", CREATE_KEYBIND, ADD_STEP, "scroll 428 250 -17", "click 408 468",
                "scroll 709 200 -16", "click 693 351", "scroll 709 200 -10", "tick 0", "click 693 270", "key escape");
        JsonObject transfer = lastBinding().getAsJsonArray("actions").get(0).getAsJsonObject();
        assertEquals("transfer", transfer.get("type").getAsString());
        assertEquals("[0] [0]", transfer.getAsJsonObject("value").get("sourceSlots") + " " + transfer.getAsJsonObject("value").get("targetSlots"));
    }

    @Test
    void undoAndRedoWorkByButtonsAndKeys() throws Exception {
        session.run("menu", "click 880 523");
        assertFalse(enabled());
        session.run("key ctrl+z");
        assertTrue(enabled());
        session.run("key ctrl+y");
        assertFalse(enabled());
        session.run("click 840 18");
        assertTrue(enabled());
        session.run("click 920 18");
        assertFalse(enabled());
        session.run("key ctrl+z", "key escape");
        assertTrue(enabled());
    }

    /**
     * Choosing a trigger and each press of the repeat count's + are undone one at a time.
     */
    @Test
    void triggerChoiceAndRepeatCountAreEachOneUndoStep() throws Exception {
        session.run("menu", CREATE_KEYBIND);
        int count = bindings().size();
        session.run("click 288 241", "click 313 362", "click 313 362", "key ctrl+z");
        assertEquals("repeat 2", lastBinding().get("triggerKind").getAsString() + " " + lastBinding().get("repeatCount"));
        session.run("key ctrl+z", "key ctrl+z", "key escape");
        assertEquals(count + " click 1", bindings().size() + " " + lastBinding().get("triggerKind").getAsString() + " " + lastBinding().get("repeatCount"));
    }

    /**
     * Container rows scrolled above the parameter column take no clicks there.
     */
    @Test
    void hiddenContainerRowsTakeNoClicks() throws Exception {
        String saved = GameSession.savedSettings();
        session.run("menu", "scroll 700 470 -10", "click 700 97", "key escape");
        assertEquals(saved, GameSession.savedSettings());
    }

    /**
     * A press on a delete icon must be held a second: an early release cancels it.
     */
    @Test
    void holdToDeleteRemovesAStepThenTheKeybind() throws Exception {
        session.run("menu", CREATE_KEYBIND, ADD_STEP, "click 408 175");
        int row = bindings().size() - 1;
        String keybindDelete = " 213 " + (90 + row * 31);
        assertEquals(1, lastBinding().getAsJsonArray("actions").size());
        session.run("down 641 135", "wait 300", "up 641 135", "wait 800", "tick 0");
        assertEquals(1, lastBinding().getAsJsonArray("actions").size());
        session.run("down 641 135", "wait 1100", "tick 0", "up 641 135");
        assertEquals(0, lastBinding().getAsJsonArray("actions").size());
        session.run("down" + keybindDelete, "wait 1100", "tick 0", "up" + keybindDelete, "key escape");
        assertEquals(row, bindings().size());
    }

    @Test
    void keyCaptureTakesAKeyOrMouseButtonAndEscapeCancelsIt() throws Exception {
        assertEquals("", session.run("menu", CREATE_KEYBIND, KEY_BUTTON, "key escape").replace("[screen] CyanKeysConfigScreen\n", ""));
        assertEquals("key.keyboard.unknown", lastBinding().getAsJsonObject("key").get("code").getAsString());
        session.run(KEY_BUTTON, "key m");
        assertEquals("key.keyboard.m", lastBinding().getAsJsonObject("key").get("code").getAsString());
        session.run(KEY_BUTTON, "click 100 200 1", "key escape");
        assertEquals("{\"type\":\"MOUSE\",\"code\":\"key.mouse.1\"}", lastBinding().get("key").toString());
    }

    /**
     * A run of keystrokes in the name field is one undo step, and so is the next run after an undo; a
     * blank name is saved as "Unnamed Keybind".
     */
    @Test
    void renameRunIsOneUndoStepAndBlankIsUnnamed() throws Exception {
        session.run("menu", CREATE_KEYBIND, "click 288 60");
        String title = lastBinding().get("title").getAsString();
        for (int i = 0; i < title.length(); i++) {
            session.run("key backspace");
        }
        assertEquals("Unnamed Keybind", lastBinding().get("title").getAsString());
        session.run("type ab");
        assertEquals("ab", lastBinding().get("title").getAsString());
        session.run("key ctrl+z");
        assertEquals(title, lastBinding().get("title").getAsString());
        session.run("click 288 60", "type c", "key ctrl+z", "key escape");
        assertEquals(title, lastBinding().get("title").getAsString());
    }

    /**
     * With the list scrolled one notch, a row partly hidden below it lies over New Keybind, which
     * still takes the click; undo then takes the new keybinds away again.
     */
    @Test
    void newKeybindTakesItsClickOverAHiddenRow() throws Exception {
        int count = bindings().size();
        session.run("menu");
        for (int i = 0; i < 14; i++) {
            session.run(CREATE_KEYBIND);
        }
        session.run("scroll 100 200 -1", CREATE_KEYBIND);
        assertEquals(count + 15, bindings().size());
        for (int i = 0; i < 15; i++) {
            session.run("key ctrl+z");
        }
        session.run("key escape");
        assertEquals(count, bindings().size());
    }

    /** Selecting another row takes the focus from the name box, so typing renames neither binding. */
    @Test
    void typingAfterSelectingAnotherRowRenamesNothing() throws Exception {
        String first = bindings().get(0).getAsJsonObject().get("title").getAsString();
        session.run("menu", CREATE_KEYBIND, "click 288 60", "type X", "click 50 85", "type Y", "key escape");
        assertEquals(first, bindings().get(0).getAsJsonObject().get("title").getAsString());
        assertTrue(lastBinding().get("title").getAsString().endsWith("X"));
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(GameSession.savedSettings()).getAsJsonObject();
    }

    private static boolean enabled() throws Exception {
        return saved().get("enabled").getAsBoolean();
    }

    private static JsonArray bindings() throws Exception {
        return saved().getAsJsonArray("bindings");
    }

    private static JsonObject lastBinding() throws Exception {
        JsonArray bindings = bindings();
        return bindings.get(bindings.size() - 1).getAsJsonObject();
    }
}
