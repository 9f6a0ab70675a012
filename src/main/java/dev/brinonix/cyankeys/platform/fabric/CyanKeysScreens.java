/*
 * Keeps one process-wide CyanKeysMod and builds platform config screens around CyanScreen
 * instances. The field starts with its own instance until the client initializer replaces it. open
 * shows the new screen with whatever screen is currently displayed as its parent.
 */
package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.Objects;

import net.minecraft.class_310;
import net.minecraft.class_437;

final class CyanKeysScreens {

    private static CyanKeysMod mod = new CyanKeysMod();

    private CyanKeysScreens() {
    }

    static CyanKeysMod mod() {
        return mod;
    }

    static void mod(CyanKeysMod mod) {
        // Null is rejected, and the field starts non-null, so mod() never returns null.
        CyanKeysScreens.mod = Objects.requireNonNull(mod, "mod");
    }

    static class_437 create(CyanScreen screen, class_437 parent) {
        return create(screen, mod, parent);
    }

    static class_437 create(CyanScreen screen, CyanKeysMod mod, class_437 parent) {
        return new dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltConfigScreen(screen, mod, parent);
    }

    static void open(CyanScreen screen, CyanKeysMod mod) {
        class_310 client = class_310.method_1551();
        client.method_1507(create(screen, mod, client.field_1755));
    }
}
