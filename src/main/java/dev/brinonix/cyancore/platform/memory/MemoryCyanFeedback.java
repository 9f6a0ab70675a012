package dev.brinonix.cyancore.platform.memory;

import dev.brinonix.cyancore.api.CyanFeedback;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Feedback passed to sinks the platform sets; until then messages are dropped. Nothing here
 * raises errors, so the error sink is only kept for the platforms that set it.
 */
public final class MemoryCyanFeedback implements CyanFeedback {
    private Consumer<String> infoSink = message -> { };
    private Consumer<String> warnSink = message -> { };
    private Consumer<String> errorSink = message -> { };

    @Override
    public void info(String message) {
        infoSink.accept(message);
    }

    @Override
    public void warn(String message) {
        warnSink.accept(message);
    }

    public void infoSink(Consumer<String> sink) {
        infoSink = Objects.requireNonNull(sink, "sink");
    }

    public void warnSink(Consumer<String> sink) {
        warnSink = Objects.requireNonNull(sink, "sink");
    }

    public void errorSink(Consumer<String> sink) {
        errorSink = Objects.requireNonNull(sink, "sink");
    }
}
