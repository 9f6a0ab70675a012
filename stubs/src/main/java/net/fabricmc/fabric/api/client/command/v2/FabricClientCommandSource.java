// Stand-in for Fabric API's net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource: the
// source of client commands; the code calls none of its members.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
