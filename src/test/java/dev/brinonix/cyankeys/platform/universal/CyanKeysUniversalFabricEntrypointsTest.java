package dev.brinonix.cyankeys.platform.universal;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The universal entrypoints' choice of client and Mod Menu class by the running Minecraft version
 * (the stand-in loader's "minecraft" mod). Quilt, once added, stays loaded, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CyanKeysUniversalFabricEntrypointsTest {

    @Test
    @Order(1)
    void fabricPicksByVersionAndFailsNamingTheSupportedOnes() {
        assertEquals("fabric.CyanKeysFabricClient fabric.CyanKeysModMenu", choice("1.21.11"));
        assertEquals("fabric26.CyanKeysFabric26Client fabric26.CyanKeysFabric26ModMenu", choice("26.1.2"));
        assertEquals("fabric262.CyanKeysFabric26Client fabric262.CyanKeysFabric26ModMenu", choice("26.2"));
        IllegalStateException failure = assertThrows(IllegalStateException.class, () -> choice("1.20.1"));
        assertEquals("Unsupported Minecraft version for the cyankeys universal Fabric jar: 1.20.1."
                + " Supported Fabric/Quilt versions: 1.21.x, 26.1.x, and 26.2.x.", failure.getMessage());
        assertThrows(IllegalStateException.class, () -> new CyanKeysUniversalModMenu().getModConfigScreenFactory());
    }

    @Test
    @Order(2)
    void quiltPicksItsOwnClassesOnlyOn121() {
        FabricLoader.getInstance().addMod("quilt_loader", "0");
        assertEquals("quilt.CyanKeysQuiltClient quilt.CyanKeysQuiltModMenu", choice("1.21"));
        assertEquals("fabric26.CyanKeysFabric26Client fabric26.CyanKeysFabric26ModMenu", choice("26.1"));
    }

    /**
     * The client and Mod Menu classes picked for the version, relative to the platform package.
     */
    private static String choice(String version) {
        FabricLoader.getInstance().addMod("minecraft", version);
        return name(CyanKeysUniversalFabricEntrypoints.client()) + " " + name(CyanKeysUniversalFabricEntrypoints.modMenu());
    }

    private static String name(Object entrypoint) {
        return entrypoint.getClass().getName().substring("dev.brinonix.cyankeys.platform.".length());
    }
}
