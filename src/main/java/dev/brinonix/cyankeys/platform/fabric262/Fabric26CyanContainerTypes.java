/*
 * Exposes the shared library's vanilla container type list for this platform, returning it exactly
 * as the library builds it.
 */
package dev.brinonix.cyankeys.platform.fabric262;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

public final class Fabric26CyanContainerTypes {
    private Fabric26CyanContainerTypes() {
    }

    public static List<CyanTargetContainerType> build() {
        return CyanVanillaContainerTypes.build();
    }
}
