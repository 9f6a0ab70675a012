// Stand-in for Minecraft's client player (net.minecraft.client.player.LocalPlayer) under its
// intermediary name (1.21). Its inventory and connection are made as their intermediary classes; the
// menu fields are views of the player's own menu and the open one, renewed when a menu opens.
package net.minecraft;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class class_746 extends LocalPlayer implements class_1657 {
    public class_634 field_3944;
    public class_1703 field_7498;
    public class_1703 field_7512;

    @Override
    protected Inventory createInventory() {
        return new class_1661();
    }

    @Override
    protected InventoryMenu createInventoryMenu() {
        InventoryMenu menu = super.createInventoryMenu();
        field_7498 = new class_1703(menu);
        field_7512 = field_7498;
        return menu;
    }

    @Override
    protected ClientPacketListener createConnection() {
        return field_3944 = new class_634();
    }

    @Override
    public void openMenu(AbstractContainerMenu menu) {
        super.openMenu(menu);
        field_7512 = menu == inventoryMenu ? field_7498 : new class_1703(menu);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    public class_1661 method_31548() {
        return (class_1661) getInventory();
    }
}
