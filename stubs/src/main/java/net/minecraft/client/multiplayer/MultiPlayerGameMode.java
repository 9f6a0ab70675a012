// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: applies container
// clicks to the player's open menu, as the server would.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    /**
     * A click for a menu other than the open one is ignored.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.clicked(slotId, button, clickType, player);
        }
    }

    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        handleInventoryMouseClick(containerId, slotId, button, ClickType.valueOf(input.name()), player);
    }
}
