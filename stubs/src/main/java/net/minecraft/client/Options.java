// Stand-in for Minecraft's net.minecraft.client.Options: the skin layers shown and the main hand.
package net.minecraft.client;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Keeps enabled skin layers, all at first, and the main hand, right.
 */
public class Options {
    private final Set<PlayerModelPart> modelParts = EnumSet.allOf(PlayerModelPart.class);
    private final OptionInstance<HumanoidArm> mainHand = new OptionInstance<>(HumanoidArm.RIGHT);

    public void toggleModelPart(PlayerModelPart part, boolean enable) {
        if (enable) {
            modelParts.add(part);
        } else {
            modelParts.remove(part);
        }
    }

    public boolean isModelPartEnabled(PlayerModelPart part) {
        return modelParts.contains(part);
    }

    public OptionInstance<HumanoidArm> mainHand() {
        return mainHand;
    }
}
