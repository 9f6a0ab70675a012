// Stand-in for Minecraft's command build context: the registry access handed to command
// registration; nothing here reads it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
