// Stand-in for Minecraft's net.minecraft.world.entity.Pose: its first constants, in the game's order
// (crawling is the SWIMMING pose out of water).
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING
}
