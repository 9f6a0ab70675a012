package dev.brinonix.cyancore.mc.inventory;

/**
 * Indexed item slots that can be read and written.
 */
public interface CyanMutableInventory {
    int size();

    CyanItemStack stackAt(int slot);

    void setStack(int slot, CyanItemStack stack);
}
