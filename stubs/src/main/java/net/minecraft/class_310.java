// Stand-in for Minecraft's client class under its intermediary name (1.21): the same client as
// net.minecraft.client.Minecraft, so one game state serves both name families.
package net.minecraft;

import net.minecraft.client.Minecraft;

public class class_310 extends Minecraft {
}
