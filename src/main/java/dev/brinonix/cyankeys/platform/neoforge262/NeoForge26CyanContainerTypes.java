/*
 * Supplies this platform's target container types by delegating directly to the core's vanilla
 * list.
 */
package dev.brinonix.cyankeys.platform.neoforge262;

import dev.brinonix.cyancore.keybind.editor.CyanTargetContainerType;
import dev.brinonix.cyancore.keybind.editor.CyanVanillaContainerTypes;

import java.util.List;

public final class NeoForge26CyanContainerTypes {

    private NeoForge26CyanContainerTypes() {
    }

    public static List<CyanTargetContainerType> build() {
        return CyanVanillaContainerTypes.build();
    }
}
