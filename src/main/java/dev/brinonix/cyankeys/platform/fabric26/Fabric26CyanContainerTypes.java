/*
 * Supplies the container types macros can target here by returning the shared vanilla list as
 * built, adding no types.
 */
package dev.brinonix.cyankeys.platform.fabric26;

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
