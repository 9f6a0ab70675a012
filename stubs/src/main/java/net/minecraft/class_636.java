// Stand-in for Minecraft's game mode (net.minecraft.client.multiplayer.MultiPlayerGameMode) under its
// intermediary name (1.21).
package net.minecraft;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;

public class class_636 extends MultiPlayerGameMode {
    public void method_2906(int containerId, int slotId, int button, class_1713 action, class_1657 player) {
        handleInventoryMouseClick(containerId, slotId, button, action.clickType, (Player) player);
    }
}
