/*
 * Supplies this platform's target container types by returning the shared vanilla list from
 * CyanVanillaContainerTypes.build directly.
 */
package dev.brinonix.cyankeys.platform.neoforge21;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

public final class NeoForge21CyanContainerTypes {
    private NeoForge21CyanContainerTypes() {
    }

    public static List<CyanTargetContainerType> build() {
        return CyanVanillaContainerTypes.build();
    }
}
