package dev.brinonix.cyancore.platform.memory;

import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyancore.api.screen.CyanScreens;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Screens passed to a sink the platform sets; until then open requests are dropped.
 */
public final class MemoryCyanScreens implements CyanScreens {
    private Consumer<CyanScreen> openSink = screen -> { };

    @Override
    public void open(CyanScreen screen) {
        openSink.accept(screen);
    }

    public void openSink(Consumer<CyanScreen> sink) {
        openSink = Objects.requireNonNull(sink, "sink");
    }
}
