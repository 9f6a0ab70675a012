// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm: the main hand option's values.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
