// Stand-in for Minecraft's component changes (net.minecraft.core.component.DataComponentPatch) under
// its intermediary name (1.21).
package net.minecraft;

import net.minecraft.core.component.DataComponentPatch;

public class class_9326 extends DataComponentPatch {
    public boolean method_57848() {
        return isEmpty();
    }
}
