// Stand-in for Minecraft's living entity (net.minecraft.world.entity.LivingEntity) under its
// intermediary name (1.21), as a type only (see class_1657).
package net.minecraft;

public interface class_1309 {
}
