/*
 * Checks that the NeoForge entrypoint picks its adapter from the game version by looking at the
 * package of the config screen the active container builds.
 */
package dev.brinonix.cyankeys.platform.neoforge;

import net.minecraft.SharedConstants;
import net.minecraft.WorldVersion;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each case sets the version, builds the entrypoint on a new event bus, and reads the screen
 * factory the adapter registered.
 */
class CyanKeysNeoForgeEntrypointTest {
    /**
     * The adapter started last registers the config screen factory; a version with no name reads as
     * "unknown".
     */
    @ParameterizedTest
    @CsvSource({"26.2, neoforge262", "26.1.2, neoforge26", ", neoforge21"})
    void startsTheAdapterForTheGameVersion(String version, String adapter) {
        // An empty CSV value arrives as null, which leads to neoforge21.
        SharedConstants.setVersion(new WorldVersion(version));
        new CyanKeysNeoForgeEntrypoint(BusBuilder.builder().build());
        ModContainer container = ModLoadingContext.get().getActiveContainer();
        assertEquals("dev.brinonix.cyankeys.platform." + adapter, container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(container, null).getClass().getPackageName());
    }
}
