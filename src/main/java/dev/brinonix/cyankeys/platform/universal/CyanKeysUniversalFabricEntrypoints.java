/*
 * Picks and reflectively creates the client initializer or Mod Menu class that fits the running
 * Minecraft version and loader. The version comes from the metadata of the minecraft mod
 * container. 1.21 releases branch again on whether quilt_loader is present, while 26.1 and 26.2
 * prefixes map to Fabric classes. Any other version ends in an IllegalStateException. Targets are
 * held as strings, so only the chosen class is loaded by this code.
 */
package dev.brinonix.cyankeys.platform.universal;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

final class CyanKeysUniversalFabricEntrypoints {
    /**
     * Each name is resolved by Class.forName and needs a no-argument constructor reachable from
     * here.
     */
    private static final String FABRIC_1_21_CLIENT =
            "dev.brinonix.cyankeys.platform.fabric.CyanKeysFabricClient";
    private static final String FABRIC_1_21_MOD_MENU =
            "dev.brinonix.cyankeys.platform.fabric.CyanKeysModMenu";
    private static final String QUILT_1_21_CLIENT =
            "dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltClient";
    private static final String QUILT_1_21_MOD_MENU =
            "dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltModMenu";
    private static final String FABRIC_26_1_CLIENT =
            "dev.brinonix.cyankeys.platform.fabric26.CyanKeysFabric26Client";
    private static final String FABRIC_26_1_MOD_MENU =
            "dev.brinonix.cyankeys.platform.fabric26.CyanKeysFabric26ModMenu";
    private static final String FABRIC_26_2_CLIENT =
            "dev.brinonix.cyankeys.platform.fabric262.CyanKeysFabric26Client";
    private static final String FABRIC_26_2_MOD_MENU =
            "dev.brinonix.cyankeys.platform.fabric262.CyanKeysFabric26ModMenu";

    private CyanKeysUniversalFabricEntrypoints() {
    }

    /**
     * Each call resolves the version again and builds a new instance; nothing is cached.
     */
    static ClientModInitializer client() {
        return instantiate(clientClassName(), ClientModInitializer.class);
    }

    static ModMenuApi modMenu() {
        return instantiate(modMenuClassName(), ModMenuApi.class);
    }

    /**
     * Example: "1.21.4" under Quilt gives QUILT_1_21_CLIENT, "26.2.0" gives FABRIC_26_2_CLIENT,
     * and "1.20.6" throws.
     */
    private static String clientClassName() {
        String version = minecraftVersion();
        // The loader is checked only here, so 26.x versions map to the Fabric classes whether or
        // not quilt_loader is present.
        if (isMinecraft121(version)) {
            if (isQuilt()) {
                return QUILT_1_21_CLIENT;
            }
            return FABRIC_1_21_CLIENT;
        }
        if (version.startsWith("26.1")) {
            return FABRIC_26_1_CLIENT;
        }
        if (version.startsWith("26.2")) {
            return FABRIC_26_2_CLIENT;
        }
        throw unsupported(version);
    }

    /**
     * Uses the same branches as clientClassName, so both entrypoints resolve to the same platform
     * package.
     */
    private static String modMenuClassName() {
        String version = minecraftVersion();
        if (isMinecraft121(version)) {
            if (isQuilt()) {
                return QUILT_1_21_MOD_MENU;
            }
            return FABRIC_1_21_MOD_MENU;
        }
        if (version.startsWith("26.1")) {
            return FABRIC_26_1_MOD_MENU;
        }
        if (version.startsWith("26.2")) {
            return FABRIC_26_2_MOD_MENU;
        }
        throw unsupported(version);
    }

    /**
     * With no minecraft container the result is "unknown", which matches no branch and so leads to
     * unsupported.
     */
    private static String minecraftVersion() {
        return FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    private static boolean isMinecraft121(String version) {
        // Exact "1.21" or a "1.21." prefix, so "1.21.4" matches but "1.210" does not.
        return "1.21".equals(version) || version.startsWith("1.21.");
    }

    private static boolean isQuilt() {
        return FabricLoader.getInstance().isModLoaded("quilt_loader");
    }

    /**
     * Returned rather than thrown, so callers write throw unsupported(version) and the compiler
     * sees that the path ends there.
     */
    private static IllegalStateException unsupported(String version) {
        return new IllegalStateException("Unsupported Minecraft version for the cyankeys universal Fabric jar: "
                + version + ". Supported Fabric/Quilt versions: 1.21.x, 26.1.x, and 26.2.x.");
    }

    private static <T> T instantiate(String className, Class<T> expectedType) {
        try {
            // The true argument runs static initialization, using this class's loader.
            Class<?> entrypointClass = Class.forName(
                    className,
                    true,
                    CyanKeysUniversalFabricEntrypoints.class.getClassLoader()
            );
            return expectedType.cast(entrypointClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Failed to load cyankeys universal Fabric entrypoint " + className, e);
        }
    }
}
