// Stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.ClientCommandManager (1.21
// name): Brigadier builders typed for client commands, the same as its 26.x name ClientCommands.
package net.fabricmc.fabric.api.client.command.v2;

public final class ClientCommandManager extends ClientCommands {
    private ClientCommandManager() {
    }
}
