// Stand-in for Minecraft's connection (net.minecraft.client.multiplayer.ClientPacketListener) under
// its intermediary name (1.21). Quilt's mixin hooks method_45730, which is not woven here.
package net.minecraft;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class class_634 extends ClientPacketListener {
    public void method_45729(String message) {
        sendChat(message);
    }

    public void method_45730(String command) {
        sendCommand(command);
    }
}
