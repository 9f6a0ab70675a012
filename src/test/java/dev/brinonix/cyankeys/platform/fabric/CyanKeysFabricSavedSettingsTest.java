package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Macro bindings and saved settings through CyanKeysFabricClient, started over saved settings with
 * one binding per trigger kind, and bindings on keys the config screen saves under other names: a
 * digit, a function key, named keys, and the raw code it writes for any other key (320, keypad 0).
 */
class CyanKeysFabricSavedSettingsTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("fabric", "1.21.11", GameSession.settings(GameSession.TRIGGER_BINDINGS,
                named("5"), named("f6"), named("enter"), named("right.shift"), named("320")));
    }

    private static String named(String key) {
        return GameSession.binding(key, key, "click", 1, GameSession.chat(key));
    }

    @Test
    void savedBindingsAreLoadedAtStart() {
        assertEquals("[chat] c -> key.keyboard.c\n[chat] t -> key.keyboard.t\n[chat] r -> key.keyboard.r\n"
                + "[chat] y -> key.keyboard.y\n[chat] h -> key.keyboard.h\n[chat] 5 -> key.keyboard.5\n[chat] f6 -> key.keyboard.f6\n"
                + "[chat] enter -> key.keyboard.enter\n[chat] right.shift -> key.keyboard.right.shift\n[chat] 320 -> key.keyboard.320\n",
                session.run("/cyankeys:list"));
    }

    @Test
    void keysSavedUnderEveryKindOfNameRunTheirMacros() {
        assertEquals("[sent chat] 5\n[sent chat] f6\n[sent chat] enter\n[sent chat] right.shift\n[sent chat] 320\n",
                session.run("press 5", "tick", "press f6", "tick", "press enter", "tick", "press right.shift", "tick", "press kp.0", "tick"));
    }

    @Test
    void macroKeysRunByTheirTrigger() {
        assertEquals(GameSession.TRIGGERED, session.run(GameSession.TRIGGER_PRESSES));
    }
}
