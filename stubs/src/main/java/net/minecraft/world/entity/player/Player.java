// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, the player's own menu
// and the open one, fall flying, and messages to the player, printed.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class Player extends LivingEntity {
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player() {
        inventory = createInventory();
        inventoryMenu = createInventoryMenu();
        containerMenu = inventoryMenu;
    }

    protected Inventory createInventory() {
        return new Inventory();
    }

    protected InventoryMenu createInventoryMenu() {
        return new InventoryMenu(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Makes the menu the open one, as the server's open-screen message does (the player's own menu
     * when a container closes).
     */
    public void openMenu(AbstractContainerMenu menu) {
        containerMenu = menu;
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + plain(message));
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[action bar] " + plain(message));
    }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }

    /**
     * The text without its § formatting codes.
     */
    private static String plain(Component message) {
        return message.getString().replaceAll("§.", "");
    }
}
