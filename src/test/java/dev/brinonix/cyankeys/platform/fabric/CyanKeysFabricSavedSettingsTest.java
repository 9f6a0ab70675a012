package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyankeys.platform.GameSession;

import java.nio.file.Files;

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
        Files.createDirectories(GameSession.settingsFile().getParent());
        Files.writeString(GameSession.settingsFile(), """
                {"enabled": true, "menuKey": {"type": "KEYBOARD", "code": "key.keyboard.grave.accent"},
                 "toggleKey": {"type": "KEYBOARD", "code": "key.keyboard.k"}, "bindings": [%s, %s, %s, %s, %s]}"""
                .formatted(chat("c", "click", 1), chat("t", "toggle", 1), chat("r", "repeat", 3), chat("y", "toggle_repeat", 1),
                        chat("h", "hold_repeat", 1)));
        session = GameSession.start("fabric", "1.21.11", false);
    }

    private static String chat(String key, String trigger, int repeatCount) {
        return """
                {"id": "%1$s", "title": "%1$s", "key": {"type": "KEYBOARD", "code": "key.keyboard.%1$s"}, "triggerKind": "%2$s",
                 "repeatCount": %3$d, "enabled": true, "macroId": "%1$s", "macroTitle": "%1$s",
                 "actions": [{"type": "send_chat", "value": {"message": "%1$s"}}]}""".formatted(key, trigger, repeatCount);
    }

    @Test
    void savedBindingsAreLoadedAtStart() {
        assertEquals("[chat] c -> key.keyboard.c\n[chat] t -> key.keyboard.t\n[chat] r -> key.keyboard.r\n"
                + "[chat] y -> key.keyboard.y\n[chat] h -> key.keyboard.h\n", session.run("/cyankeys:list"));
    }

    @Test
    void macroKeysRunByTheirTrigger() {
        assertEquals("[sent chat] c\n[sent chat] t\n" + "[sent chat] r\n".repeat(3) + "[sent chat] y\n".repeat(3) + "[sent chat] h\n".repeat(2),
                session.run("press c", "tick", "tick", "release c", "tick",
                        "press t", "tick", "release t", "tick", "press t", "tick", "release t", "tick",
                        "press r", "tick", "release r", "tick",
                        "press y", "tick", "release y", "tick", "tick", "press y", "tick", "release y", "tick",
                        "press h", "tick", "tick", "release h", "tick"));
    }
}
