/*
 * Runs the mod on NeoForge 26.1.2 in one game per test class, whose version version() picks, so a
 * subclass can repeat the same steps on another version. PER_CLASS lets the @BeforeAll method and
 * the game field be instance members, and @Order fixes the sequence. The tests share the game's
 * inventory, toggle state, open chest and settings file, and later tests read what earlier ones
 * left, such as the stone in slot 8 and the diamonds in the chest.
 */
package dev.brinonix.cyankeys.platform.neoforge26;

import com.google.gson.Gson;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanDropAction;
import dev.brinonix.cyancore.keybind.macro.CyanInventoryScope;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimation;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationAction;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerAnimationMode;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerMainHand;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptions;
import dev.brinonix.cyancore.keybind.macro.CyanPlayerOptionsAction;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSelectHotbarSlotAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.keybind.macro.CyanSlotSelectionMode;
import dev.brinonix.cyancore.keybind.macro.CyanSwingHandAction;
import dev.brinonix.cyancore.keybind.macro.CyanTransferAction;
import dev.brinonix.cyancore.keybind.settings.CyanKeybindSettingsCodec;
import dev.brinonix.cyankeys.CyanKeysSettings;
import dev.brinonix.cyankeys.platform.GameSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start, commands, keys, macro bindings and actions, config screen and saved settings on
 * NeoForge for Minecraft 26.1, through the console as the mod bus joins CyanKeysNeoForgeMod;
 * NeoForge262ClientTest runs the same tests on 26.2. The game starts with saved bindings, one per
 * trigger kind and one holding every action kind the editor writes.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NeoForge26ClientTest {
    /**
     * Binding a holds one action of each kind. Pressed with no chest open, its leading transfer
     * only warns and none of the later steps show output. With a chest open, the transfer moves
     * player slot 1 into chest slot 0, the drop empties player slot 3, hotbar slot 2 is selected
     * and sneaking turns on.
     */
    static final CyanMacroBinding EVERY_ACTION = bind("a", "click", 1,
            transfer(1, 0, List.of(1), List.of(0)),
            new CyanDropAction(1, List.of(), new CyanSlotReference(CyanInventoryScope.PLAYER, 3), List.of(3), CyanSlotSelectionMode.ANY),
            new CyanSelectHotbarSlotAction(2),
            new CyanSwingHandAction(CyanPlayerHand.MAIN),
            new CyanPlayerAnimationAction(CyanPlayerAnimation.SNEAK, CyanPlayerAnimationMode.ENABLE),
            new CyanPlayerOptionsAction(new CyanPlayerOptions(false, true, true, true, true, true, false, CyanPlayerMainHand.LEFT)),
            new CyanSendChatAction("hi"),
            new CyanRunCommandAction("say hi"),
            new CyanDelayAction(1));
    private GameSession game;

    /**
     * The 26.2 subclass overrides only this, so both runs take the same steps.
     */
    protected String version() {
        return "26.1.2";
    }

    @BeforeAll
    void start() throws Exception {
        // Defaults first, then the seven added bindings: this gives the eight macros and the list
        // order the next tests expect.
        List<CyanMacroBinding> bindings = new ArrayList<>(CyanKeysSettings.defaults().bindings());
        bindings.addAll(List.of(bind("c", "click", 1, chat("c")), bind("t", "toggle", 1, chat("t")),
                bind("r", "repeat", 3, chat("r")), bind("y", "toggle_repeat", 1, chat("y")),
                bind("h", "hold_repeat", 1, chat("h")),
                bind("d", "click", 1, chat("d1"), new CyanDelayAction(2), chat("d2")), EVERY_ACTION));
        // The settings go through the same codec and Gson as the saved file, so the game loads
        // them as if an earlier run had saved them.
        game = GameSession.start("neoforge", version(), new Gson().toJson(
                CyanKeybindSettingsCodec.toDto(CyanKeysSettings.defaults().withBindings(bindings).toShared())));
    }

    @Test
    @Order(1)
    void startLoadsSavedSettingsAndReportsVersions() {
        assertEquals(List.of("[chat] cyankeys 0.1.1", "[chat] cyancore 0.1.2", "[chat] macros 8"), lines("/cyankeys"));
    }

    @Test
    @Order(3)
    void toggleCommandFlipsExecution() {
        // Between the toggles run c only warns; the second toggle leaves execution on for the
        // tests that follow.
        assertEquals(List.of("[chat] cyankeys disabled", "[action bar] cyankeys is disabled", "[chat] cyankeys enabled"),
                lines("/cyankeys:toggle", "/cyankeys:run c", "/cyankeys:toggle"));
    }

    @Test
    @Order(4)
    void listShowsEachBindingAndKey() {
        assertEquals(List.of("[chat] move_hotbar_0_to_8 -> key.keyboard.unknown", "[chat] c -> key.keyboard.c",
                "[chat] t -> key.keyboard.t", "[chat] r -> key.keyboard.r", "[chat] y -> key.keyboard.y",
                "[chat] h -> key.keyboard.h", "[chat] d -> key.keyboard.d", "[chat] a -> key.keyboard.a"),
                lines("/cyankeys:list"));
    }

    @Test
    @Order(5)
    void runCommandRunsMacroWaitingItsDelays() {
        assertEquals(List.of("[action bar] Usage: cyankeys:run <macroId>", "[action bar] Unknown macro: nope"),
                lines("/cyankeys:run", "/cyankeys:run nope"));
        // The default macro moves the five stone from hotbar slot 0 to slot 8, where the action
        // test still finds them; only the first output line is checked.
        assertEquals("[state] inventory 8=5 minecraft:stone",
                lines("give 0 minecraft:stone 5", "/cyankeys:run move_hotbar_0_to_8", "state").get(0));
        // d1 comes with the first tick, d2 only with the next.
        assertEquals(List.of("[sent chat] d1"), lines("/cyankeys:run d", "tick"));
        assertEquals(List.of("[sent chat] d2"), lines("tick"));
    }

    @Test
    @Order(6)
    void settingsKeyOpensScreenAndDoneClosesIt() {
        assertEquals(List.of("[screen] CyanKeysNeoForgeConfigScreen", "[screen] closed"),
                lines("press grave.accent", "tick", "release grave.accent", "click 40 520"));
    }

    @Test
    @Order(7)
    void toggleKeyFlipsExecution() {
        assertEquals(List.of("[chat] cyankeys disabled", "[chat] cyankeys enabled"),
                lines("press k", "tick", "release k", "press k", "tick", "release k"));
    }

    @Test
    @Order(8)
    void boundKeysRunByTriggerKind() {
        // Per binding: c sends once though held three ticks; t once over its two presses; r three
        // times from one press; y on three ticks after its first press, stopping at the second; h
        // twice; d, pressed again while in its delay, still sends d1 and d2 once.
        assertEquals(List.of("c", "t", "r", "r", "r", "y", "y", "y", "h", "h", "d1", "d2"), lines(
                "press c", "tick 3", "release c", "tick",
                "press t", "tick 2", "release t", "press t", "tick", "release t", "tick",
                "press r", "tick", "release r",
                "press y", "tick 2", "release y", "tick", "press y", "tick", "release y", "tick 2",
                "press h", "tick 2", "release h", "tick",
                "press d", "tick", "release d", "press d", "tick", "release d", "tick 3").stream()
                .map(line -> line.replace("[sent chat] ", "")).toList());
        assertEquals(List.of("[action bar] Open a container first"), lines("press a", "tick", "release a", "tick"));
    }

    @Test
    @Order(9)
    void macroActionsChangeInventoryAndPlayer() {
        // Player slot 1 (3 diamonds) goes to chest slot 0, the 4 dirt in slot 3 are dropped, and
        // slot 8 still holds the stone from the run-command test.
        assertEquals(List.of("[chest] opened, 27 slots", "[drop] 4 minecraft:dirt", "[sent chat] hi", "[sent command] /say hi",
                "[state] inventory 8=5 minecraft:stone", "[state] container 0=3 minecraft:diamond",
                "[state] carried nothing, selected 2",
                "[state] sneaking true, sprinting false, swimming false, fall flying false, pose STANDING, swinging MAIN_HAND",
                "[state] skin JACKET LEFT_SLEEVE RIGHT_SLEEVE LEFT_PANTS_LEG RIGHT_PANTS_LEG, main hand LEFT"),
                lines("give 1 minecraft:diamond 3", "give 3 minecraft:dirt 4", "chest", "press a", "tick", "release a", "tick", "state"));
    }

    @Test
    @Order(10)
    void screenEditsAreSavedAndReachTheMod() throws Exception {
        lines("menu", "click 88 480", "click 288 60", "key backspace", "type X", "click 328 148", "key j",
                // A transfer step, its source slot set to hotbar slot 1 (it moves to chest slot 8).
                "click 619 106", "scroll 448 200 -20", "click 428 472", "click 709 215", "scroll 709 300 -8", "click 712 345",
                // A swing step, deleted by holding its delete button, then undone and redone.
                "click 619 106", "click 428 179", "down 641 174", "wait 1100", "render", "up 641 174", "key ctrl+z", "key ctrl+y",
                "click 875 518");
        // After the edits execution is off, so run c only warns; the later press of j still moves
        // items, so execution is on again before the screen closes.
        assertEquals(List.of("[action bar] cyankeys is disabled", "[screen] closed"), lines("/cyankeys:run c", "click 875 518", "click 40 520"));
        // Backspace then X gives the title New Keybind X; trigger, repeat count and transfer are
        // all read back from the saved file.
        assertEquals(new CyanMacroBinding("custom_9", "New Keybind X", CyanKeyInput.keyboard("key.keyboard.j"), "click", 1,
                new CyanMacro("custom_9", "New Keybind X", List.of(transfer(1, 8, List.of(1), List.of(8)))), true), saved("custom_9"));
        // Two diamonds from player slot 1 go to chest slot 8 beside the three from the action
        // test; subList keeps only the container line.
        assertEquals(List.of("[state] container 0=3 minecraft:diamond, 8=2 minecraft:diamond"),
                lines("give 1 minecraft:diamond 2", "press j", "tick", "release j", "state").subList(1, 2));
    }

    @Test
    @Order(11)
    void everyActionKindSavedByTheScreenLoadsAgain() throws Exception {
        // Binding a gets the repeat trigger, twice; its steps go through the editor unchanged.
        lines("menu", "click 100 293", "click 328 238", "click 313 359", "key escape");
        // Only trigger and repeat count change; key and macro must equal EVERY_ACTION's, so each
        // action kind survives a save and load.
        assertEquals(new CyanMacroBinding("a", "a", EVERY_ACTION.key(), "repeat", 2, EVERY_ACTION.macro(), true), saved("a"));
    }

    /**
     * With the list scrolled one notch, a row partly hidden below it lies over New Keybind, which
     * still takes the click.
     */
    @Test
    @Order(12)
    void newKeybindTakesItsClickOverAHiddenRow() throws Exception {
        // Six presses of New Keybind, the last after the scroll, add custom_10 to custom_15 after
        // custom_9; custom_15 existing shows the last click still added a keybind.
        lines("menu", "click 88 480", "click 88 480", "click 88 480", "click 88 480", "click 88 480", "scroll 100 200 -1",
                "click 88 480", "key escape");
        assertEquals("New Keybind 15", saved("custom_15").title());
    }

    private List<String> lines(String... console) {
        // Splits the run's output into lines, without the trailing line break.
        return game.run(console).lines().toList();
    }

    /**
     * The binding as the next start loads it from the saved file.
     */
    private static CyanMacroBinding saved(String id) throws Exception {
        // orElseThrow fails the test when no saved binding has the id.
        return CyanKeybindSettingsCodec.fromDto(new Gson().fromJson(GameSession.savedSettings(), CyanKeybindSettingsCodec.SettingsDto.class))
                .bindings().stream().filter(binding -> binding.id().equals(id)).findFirst().orElseThrow();
    }

    private static CyanMacroBinding bind(String key, String trigger, int repeat, CyanMacroAction... actions) {
        // The key name serves as binding id, title, macro id and macro title; each binding starts
        // enabled.
        return new CyanMacroBinding(key, key, CyanKeyInput.keyboard("key.keyboard." + key), trigger, repeat,
                new CyanMacro(key, key, List.of(actions)), true);
    }

    private static CyanSendChatAction chat(String message) {
        return new CyanSendChatAction(message);
    }

    /**
     * From a player slot to a single chest's slot, as the editor writes it.
     */
    private static CyanTransferAction transfer(int from, int to, List<Integer> sourceSlots, List<Integer> targetSlots) {
        // Mode 1 with no item ids, both slot selections ANY and no swap.
        return new CyanTransferAction(1, List.of(), new CyanSlotReference(CyanInventoryScope.PLAYER, from),
                new CyanSlotReference(CyanInventoryScope.CONTAINER, to), "single_chest", "player_inventory", "single_chest",
                sourceSlots, CyanSlotSelectionMode.ANY, targetSlots, CyanSlotSelectionMode.ANY, false);
    }
}
