// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: a stack's changes to its
// item's default components; the stand-in stacks have none.
package net.minecraft.core.component;

public class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();

    public boolean isEmpty() {
        return true;
    }
}
