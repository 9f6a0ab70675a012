/*
 * Returns the vanilla container type list from CyanVanillaContainerTypes unchanged, with nothing
 * added for this platform.
 */
package dev.brinonix.cyankeys.platform.quilt;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

public final class QuiltCyanContainerTypes {
    private QuiltCyanContainerTypes() {
    }

    public static List<CyanTargetContainerType> build() {
        return CyanVanillaContainerTypes.build();
    }
}
