// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (with the Entity members the mod
// reaches): movement flags, pose and the last swung hand, kept as set.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;

public class LivingEntity {
    public boolean swinging;
    public InteractionHand swingingArm;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    protected boolean fallFlying;
    private Pose pose = Pose.STANDING;

    /**
     * Swinging stays true here, since nothing ticks it; the game clears it once the swing's ticks
     * run out.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }
}
