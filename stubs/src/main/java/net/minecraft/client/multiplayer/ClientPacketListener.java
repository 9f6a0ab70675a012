// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: sends chat and
// commands to the server, here printed.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    public void sendChat(String message) {
        System.out.println("[sent chat] " + message);
    }

    public void sendCommand(String command) {
        System.out.println("[sent command] /" + command);
    }
}
