// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's player, with its
// connection to the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer() {
        connection = createConnection();
    }

    protected ClientPacketListener createConnection() {
        return new ClientPacketListener();
    }
}
