/*
 * Exposes the container types for this platform by returning the shared vanilla list as built; the
 * class cannot be instantiated.
 */
package dev.brinonix.cyankeys.platform.fabric;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

public final class FabricCyanContainerTypes {

    private FabricCyanContainerTypes() {
    }

    public static List<CyanTargetContainerType> build() {
        return CyanVanillaContainerTypes.build();
    }
}
