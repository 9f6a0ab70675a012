/*
 * Holds a static CyanKeysMod that create passes to new config screens; it starts as a fresh
 * instance and is replaced by client init. open uses the mod it is given rather than the static
 * one, with the current screen as parent.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.api.screen.CyanScreen;
import dev.brinonix.cyankeys.CyanKeysMod;

import java.util.Objects;

import net.minecraft.class_310;
import net.minecraft.class_437;

final class CyanKeysQuiltScreens {
    private static CyanKeysMod mod = new CyanKeysMod();

    private CyanKeysQuiltScreens() {
    }

    static CyanKeysMod mod() {
        return mod;
    }

    static void mod(CyanKeysMod mod) {
        // Null is rejected, so create always has a mod to hand to its screens.
        CyanKeysQuiltScreens.mod = Objects.requireNonNull(mod, "mod");
    }

    static class_437 create(CyanScreen screen, class_437 parent) {
        return new CyanKeysQuiltConfigScreen(screen, mod, parent);
    }

    static void open(CyanScreen screen, CyanKeysMod mod) {
        class_310 client = class_310.method_1551();
        client.method_1507(new CyanKeysQuiltConfigScreen(screen, mod, client.field_1755));
    }
}
