/*
 * Drives CyanKeysMod through a DefaultCyanRuntime built from generated metadata: its registered
 * commands, its bound macros and the runtime's task ticks. Feedback goes to the info and warnings
 * lists, and every macro context carries in-test operations that record moves and chat messages in
 * done and refuse every command. Bindings are swapped into the mod's settings before a macro runs,
 * and tickTasks advances delayed steps one tick at a time.
 */
package dev.brinonix.cyankeys;

import dev.brinonix.cyancore.api.keybind.CyanKeyInput;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.keybind.macro.CyanMacroInventoryOperations;
import dev.brinonix.cyancore.keybind.macro.CyanMacroResult;
import dev.brinonix.cyancore.keybind.macro.CyanRunCommandAction;
import dev.brinonix.cyancore.keybind.macro.CyanSendChatAction;
import dev.brinonix.cyancore.keybind.macro.CyanSlotReference;
import dev.brinonix.cyancore.platform.DefaultCyanRuntime;
import dev.brinonix.cyancore.platform.bootstrap.CyanPlatformBootstrap;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CyanKeysModTest {
    private final List<String> info = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();
    /** What the macros did through the in-test operations. */
    private final List<String> done = new ArrayList<>();
    private final CyanKeysMod mod = new CyanKeysMod();
    private DefaultCyanRuntime runtime;

    @BeforeEach
    void start() {
        // The version lines "cyankeys 0.1.1" and "cyancore 0.1.2" expected below come from this
        // runtime's generated metadata.
        runtime = CyanPlatformBootstrap.fromGeneratedMetadata(CyanKeysModTest.class).buildRuntime();
        runtime.memoryFeedback().infoSink(info::add);
        runtime.memoryFeedback().warnSink(warnings::add);
        // Each context is empty apart from the operations, so moves are recorded without any
        // inventory.
        mod.contextSupplier(() -> CyanMacroContext.empty().withInventoryOperations(new Operations()));
        mod.init(runtime);
    }

    @Test
    void commandsReportListToggleAndRun() {
        // Trace: the bare command prints three info lines and list one; the padded id runs the
        // starter macro's move, the blank id and "nope" warn, and after toggle the last run only
        // warns, so done holds one move.
        command("cyankeys", "");
        command("cyankeys:list", "");
        command("cyankeys:run", " move_hotbar_0_to_8 ");
        command("cyankeys:run", " ");
        command("cyankeys:run", "nope");
        command("cyankeys:toggle", "");
        command("cyankeys:run", "move_hotbar_0_to_8");
        assertEquals(List.of("cyankeys 0.1.1", "cyancore 0.1.2", "macros 1",
                "move_hotbar_0_to_8 -> key.keyboard.unknown", "cyankeys disabled"), info);
        assertEquals(List.of("move PLAYER 0 -> PLAYER 8"), done);
        assertEquals(List.of("Usage: cyankeys:run <macroId>", "Unknown macro: nope", "cyankeys is disabled"), warnings);
    }

    @Test
    void boundMacroWaitsItsDelaysRepeatsAndNeverRunsTwiceAtOnce() {
        // Repeat twice: send a, wait 2 ticks, send b.
        CyanMacroBinding binding = bind("repeat", 2, new CyanSendChatAction("a"), new CyanDelayAction(2), new CyanSendChatAction("b"));
        mod.runBoundMacro(runtime, binding);
        // This call comes while the first run is still waiting and adds nothing.
        mod.runBoundMacro(runtime, binding);
        assertEquals(List.of("a"), done);
        runtime.tickTasks();
        assertEquals(List.of("a"), done);
        // The second tick ends the delay, so b is sent and the second repetition starts at once
        // with its own a.
        runtime.tickTasks();
        assertEquals(List.of("a", "b", "a"), done);
        runtime.tickTasks();
        runtime.tickTasks();
        runtime.tickTasks();
        // Three more ticks cover the second delay; b appears once and no third a follows, because
        // the count is 2.
        assertEquals(List.of("a", "b", "a", "b"), done);
        mod.runBoundMacro(runtime, binding);
        // Once the run has ended, a new call starts at once with a.
        assertEquals(List.of("a", "b", "a", "b", "a"), done);
    }

    @Test
    void failingStepStopsTheRunAndIsReported() {
        // Click once: a, then the refused command, then b.
        CyanMacroBinding binding = bind("click", 1, new CyanSendChatAction("a"), new CyanRunCommandAction("x"), new CyanSendChatAction("b"));
        mod.runBoundMacro(runtime, binding);
        mod.runBoundMacro(runtime, binding);
        // Each run stops at the failing command, so b is never sent, and the first run's failure
        // does not block the second.
        assertEquals(List.of("a", "a"), done);
        assertEquals(List.of("Command refused: x", "Command refused: x"), warnings);
    }

    private void command(String name, String input) {
        // Looks the command up by its registered name and hands it the input through a supplier.
        runtime.memoryCommands().registeredCommands().get(name).run(() -> input);
    }

    private CyanMacroBinding bind(String trigger, int repeatCount, CyanMacroAction... actions) {
        CyanMacroBinding binding = new CyanMacroBinding("m", "M", CyanKeyInput.keyboard("key.keyboard.m"), trigger,
                repeatCount, new CyanMacro("m", "M", List.of(actions)), true);
        // Replaces all bindings with this one, so the mod's settings hold the binding the test
        // then passes to runBoundMacro.
        mod.settings(mod.settings().withBindings(List.of(binding)));
        return binding;
    }

    private final class Operations implements CyanMacroInventoryOperations {
        @Override
        public CyanMacroResult moveStack(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to, int maxCount) {
            done.add("move " + from.scope() + " " + from.index() + " -> " + to.scope() + " " + to.index());
            return CyanMacroResult.success("moved");
        }

        @Override
        public CyanMacroResult swapStacks(CyanMacroContext context, CyanSlotReference from, CyanSlotReference to) {
            return CyanMacroResult.failure("unused");
        }

        @Override
        public CyanMacroResult dropStack(CyanMacroContext context, CyanSlotReference from) {
            return CyanMacroResult.failure("unused");
        }

        @Override
        public CyanMacroResult sendChatMessage(String message) {
            done.add(message);
            return CyanMacroResult.success("sent");
        }

        @Override
        public CyanMacroResult runCommand(String command) {
            // Always fails, which the failing-step test relies on; the message becomes the
            // warning.
            return CyanMacroResult.failure("Command refused: " + command);
        }
    }
}
