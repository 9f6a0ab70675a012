// Stand-in for Minecraft's player (net.minecraft.world.entity.player.Player) under its intermediary
// name (1.21), as a type only: the client player class_746 extends Mojang's LocalPlayer, so this is an
// interface it implements. Its members live on class_746.
package net.minecraft;

public interface class_1657 extends class_1309 {
}
