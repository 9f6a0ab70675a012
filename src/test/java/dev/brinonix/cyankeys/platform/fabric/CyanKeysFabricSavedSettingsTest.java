package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyankeys.platform.GameSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Jobs 8 and 11 through CyanKeysFabricClient, started over saved settings with one binding per
 * trigger kind.
 */
class CyanKeysFabricSavedSettingsTest {
    private static GameSession session;

    @BeforeAll
    static void start() throws Exception {
        session = GameSession.start("fabric", "1.21.11", GameSession.settings(GameSession.TRIGGER_BINDINGS));
    }

    @Test
    void savedBindingsAreLoadedAtStart() {
        assertEquals("[chat] c -> key.keyboard.c\n[chat] t -> key.keyboard.t\n[chat] r -> key.keyboard.r\n"
                + "[chat] y -> key.keyboard.y\n[chat] h -> key.keyboard.h\n", session.run("/cyankeys:list"));
    }

    @Test
    void macroKeysRunByTheirTrigger() {
        assertEquals(GameSession.TRIGGERED, session.run(GameSession.TRIGGER_PRESSES));
    }
}
