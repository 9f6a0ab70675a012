// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: the source of a command run;
// the code only uses it as the dispatcher's source type.
package net.minecraft.commands;

public class CommandSourceStack {
}
