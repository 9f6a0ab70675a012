/*
 * Registers commands and keybinds on a runtime and runs the macros named by the current settings.
 * settings holds the enabled flag and the bindings, and macros is a lookup registry built from
 * those bindings. Both fields are replaced together by settings(CyanKeysSettings); the toggle
 * paths only flip the flag, which keeps the bindings unchanged. Bound and command-started macros
 * run through ScheduledMacroExecution. It performs actions in order, resubmits itself to the
 * runtime task queue to wait out delays, and stops at the first failed action. activeBindings
 * keeps a binding from starting again until its current execution completes.
 */
package dev.brinonix.cyankeys;

import dev.brinonix.cyancore.api.CyanMod;
import dev.brinonix.cyancore.api.CyanModMetadata;
import dev.brinonix.cyancore.api.CyanRuntime;
import dev.brinonix.cyancore.api.config.CyanConfigScreenProvider;
import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.common.config.CyanConfigScreen;
import dev.brinonix.cyancore.keybind.macro.CyanDelayAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacro;
import dev.brinonix.cyancore.keybind.macro.CyanMacroAction;
import dev.brinonix.cyancore.keybind.macro.CyanMacroBinding;
import dev.brinonix.cyancore.keybind.macro.CyanMacroContext;
import dev.brinonix.cyancore.keybind.macro.CyanMacroExecution;
import dev.brinonix.cyancore.keybind.macro.CyanMacroRegistry;
import dev.brinonix.cyancore.keybind.macro.CyanMacroResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * Keybind macro settings and shared runtime logic for cyankeys.
 */
public final class CyanKeysMod implements CyanMod, CyanConfigScreenProvider {
    /**
     * Cyankeys mod id.
     */
    public static final String MOD_ID = "cyankeys";

    /**
     * Used only by reportExecution to log failed macros.
     */
    private static final Logger LOGGER = Logger.getLogger(MOD_ID);

    private CyanKeysSettings settings = CyanKeysSettings.defaults();
    /**
     * Initialised after settings, because field initialisers run in order and this line reads
     * settings.bindings().
     */
    private CyanMacroRegistry macros = CyanMacroRegistry.fromBindings(settings.bindings());
    /**
     * Called once per non-delay action. Until a supplier is installed, every action gets an empty
     * context.
     */
    private Supplier<CyanMacroContext> contextSupplier = CyanMacroContext::empty;
    /**
     * Holds ids of bindings whose scheduled execution has started but not completed. runBoundMacro
     * adds to it and complete() removes from it.
     */
    private final Set<String> activeBindings = new HashSet<>();

    @Override
    public void init(CyanRuntime runtime) {
        // Reports versions and the macro count from the current registry. With the default
        // settings the count is 1.
        runtime.commands().register(runtime.modId(), context -> {
            CyanModMetadata metadata = runtime.metadata();
            runtime.feedback().info("cyankeys " + metadata.modVersion());
            runtime.feedback().info("cyancore " + metadata.cyancoreVersion());
            runtime.feedback().info("macros " + macros.macros().size());
            return 1;
        });
        // Only the flag changes, so the registry built from the bindings stays valid.
        runtime.commands().register(runtime.modId() + ":toggle", context -> {
            settings = settings.withEnabled(!settings.enabled());
            runtime.feedback().info("cyankeys " + (settings.enabled() ? "enabled" : "disabled"));
            return 1;
        });
        // Prints one line per binding and returns the binding count as the command result.
        runtime.commands().register(runtime.modId() + ":list", context -> {
            for (CyanMacroBinding binding : settings.bindings()) {
                runtime.feedback().info(binding.id() + " -> " + binding.key().code());
            }
            return settings.bindings().size();
        });
        // Returns 1 once the macro has started, not once it has finished. A later action failure
        // is reported through reportExecution.
        runtime.commands().register(runtime.modId() + ":run", context -> {
            String macroId = context.input().trim();
            if (macroId.isEmpty()) {
                runtime.feedback().warn("Usage: " + runtime.modId() + ":run <macroId>");
                return 0;
            }
            return runMacro(runtime, macroId, macroId) ? 1 : 0;
        });
        // The keys are read from settings when init runs, and later calls to settings(...) do not
        // re-register them.
        runtime.keybinds().register("open_settings", settings.menuKey(),
                () -> runtime.screens().open(createConfigScreen(null)));
        runtime.keybinds().register("toggle_enable", settings.toggleKey(), () -> {
            settings = settings.withEnabled(!settings.enabled());
            runtime.feedback().info("cyankeys " + (settings.enabled() ? "enabled" : "disabled"));
        });
    }

    @Override
    public String modId() {
        return MOD_ID;
    }

    /**
     * The screen is built from the mod id alone, and parent is not passed on.
     */
    @Override
    public CyanScreen createConfigScreen(CyanScreen parent) {
        return new CyanConfigScreen(MOD_ID);
    }

    /**
     * Returns current cyankeys settings.
     */
    public CyanKeysSettings settings() {
        return settings;
    }

    /**
     * Applies new cyankeys settings.
     */
    public void settings(CyanKeysSettings settings) {
        this.settings = Objects.requireNonNull(settings, "settings");
        // Rebuilt here so that macro lookups match the new bindings. Without this, run commands
        // would keep finding the old macros.
        this.macros = CyanMacroRegistry.fromBindings(settings.bindings());
    }

    /**
     * Sets the supplier of the context passed to non-delay macro actions.
     */
    public void contextSupplier(Supplier<CyanMacroContext> contextSupplier) {
        this.contextSupplier = Objects.requireNonNull(contextSupplier, "contextSupplier");
    }

    /**
     * Runs a registered macro by id.
     */
    public CyanMacroExecution runMacro(String macroId, CyanMacroContext context) {
        Objects.requireNonNull(macroId, "macroId");
        Objects.requireNonNull(context, "context");
        // Unlike runBoundMacro, this calls the macro's own run with the caller's context. It skips
        // ScheduledMacroExecution and never touches activeBindings.
        if (!settings.enabled()) {
            return CyanMacroExecution.failure(macroId, "cyankeys is disabled");
        }
        return macros.find(macroId)
                .map(macro -> macro.run(context))
                .orElseGet(() -> CyanMacroExecution.failure(macroId, "Unknown macro: " + macroId));
    }

    /**
     * Executes a bound macro and drives delay steps through the runtime task scheduler.
     */
    public void runBoundMacro(CyanRuntime runtime, CyanMacroBinding binding) {
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(binding, "binding");
        // The macro is looked up in the registry by the binding's macro id, so the registry's copy
        // runs rather than the object stored in the binding.
        String macroId = binding.macro().id();
        String label = binding.title();
        if (!settings.enabled()) {
            reportExecution(runtime, label, CyanMacroExecution.failure(macroId, "cyankeys is disabled"));
            return;
        }
        CyanMacro macro = macros.find(macroId).orElse(null);
        if (macro == null) {
            reportExecution(runtime, label, CyanMacroExecution.failure(macroId, "Unknown macro: " + macroId));
            return;
        }
        // add returns false while this binding is still running, so a repeated trigger during a
        // delay is dropped without feedback.
        if (!activeBindings.add(binding.id())) {
            return;
        }

        // Only the "repeat" trigger kind uses repeatCount, and every other kind runs the actions
        // once. The constructor raises values below 1 to 1, so a repeat count of 0 still runs
        // once.
        int repeatCount = "repeat".equals(binding.triggerKind()) ? binding.repeatCount() : 1;
        // Runs on the calling thread up to the first positive delay. The rest continues from the
        // task queue.
        new ScheduledMacroExecution(runtime, label, macro, binding.id(), repeatCount).run();
    }

    private boolean runMacro(CyanRuntime runtime, String macroId, String label) {
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(macroId, "macroId");
        Objects.requireNonNull(label, "label");
        if (!settings.enabled()) {
            reportExecution(runtime, label, CyanMacroExecution.failure(macroId, "cyankeys is disabled"));
            return false;
        }
        CyanMacro macro = macros.find(macroId).orElse(null);
        if (macro == null) {
            reportExecution(runtime, label, CyanMacroExecution.failure(macroId, "Unknown macro: " + macroId));
            return false;
        }
        // A null binding id means activeBindings is not consulted, so the same macro can be
        // started several times over.
        new ScheduledMacroExecution(runtime, label, macro, null, 1).run();
        return true;
    }

    /**
     * Reports failures only; successes produce no output. It uses the first failed result's
     * message, or "Macro failed: " plus the label when the execution has no failure entry.
     */
    private void reportExecution(CyanRuntime runtime, String label, CyanMacroExecution execution) {
        if (!execution.success()) {
            String message = execution.firstFailure()
                    .map(failure -> failure.message())
                    .orElse("Macro failed: " + label);
            LOGGER.warning("[" + MOD_ID + "] macro " + label + " failed: " + message);
            runtime.feedback().warn(message);
        }
    }

    /**
     * One run of one macro, whose cursor fields survive across resubmissions to runtime.tasks().
     * Each instance is submitted again only while it is waiting on a delay.
     */
    private final class ScheduledMacroExecution implements Runnable {
        private final CyanRuntime runtime;
        private final String label;
        private final CyanMacro macro;
        private final String activeBindingId;
        private final int repeatCount;
        /**
         * Collects results across all repetitions, so a failure report also holds the results of
         * earlier rounds.
         */
        private final List<CyanMacroResult> results = new ArrayList<>();

        private int actionIndex;
        private int waitTicks;
        private int repeatIndex;

        private ScheduledMacroExecution(CyanRuntime runtime, String label, CyanMacro macro,
                                        String activeBindingId, int repeatCount) {
            this.runtime = runtime;
            this.label = label;
            this.macro = macro;
            this.activeBindingId = activeBindingId;
            this.repeatCount = Math.max(1, repeatCount);
        }

        @Override
        public void run() {
            // For example, a delay of 3 sets waitTicks to 3 and submits. The next runs take it to
            // 2 and then 1, each resubmitting, and the third resubmitted run reaches 0 and goes on
            // with the next action.
            if (waitTicks > 0) {
                waitTicks--;
                if (waitTicks > 0) {
                    runtime.tasks().submit(this);
                    return;
                }
            }

            List<CyanMacroAction> actions = macro.actions();
            while (true) {
                if (actionIndex < actions.size()) {
                    CyanMacroAction action = actions.get(actionIndex++);
                    if (action instanceof CyanDelayAction delay) {
                        // Delay actions receive an empty context rather than contextSupplier's,
                        // and their result is still recorded.
                        results.add(action.perform(CyanMacroContext.empty()));
                        waitTicks = delay.ticks();
                        // A delay of zero or less continues at once without scheduling.
                        if (waitTicks > 0) {
                            runtime.tasks().submit(this);
                            return;
                        }
                        continue;
                    }
                    CyanMacroResult result = action.perform(contextSupplier.get());
                    results.add(result);
                    // The first failed action ends the whole execution, including any remaining
                    // repeats.
                    if (!result.success()) {
                        reportExecution(runtime, label, new CyanMacroExecution(macro.id(), results));
                        complete();
                        return;
                    }
                    continue;
                }

                // With repeatCount 3, the action list runs as repeatIndex goes 1, 2 and 3, and the
                // run completes when it reaches 3.
                repeatIndex++;
                if (repeatIndex >= repeatCount) {
                    complete();
                    return;
                }
                actionIndex = 0;
            }
        }

        /**
         * Called on both the success and failure paths, so the binding can trigger again.
         * Executions started without a binding id have nothing to release.
         */
        private void complete() {
            if (activeBindingId != null) {
                activeBindings.remove(activeBindingId);
            }
        }
    }

}
