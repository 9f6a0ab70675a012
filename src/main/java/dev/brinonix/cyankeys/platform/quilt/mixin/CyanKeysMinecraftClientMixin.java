/*
 * Runs CyanKeysQuiltClient.tick with the client instance at the end of the targeted method, so it
 * sees state after the original body has run.
 */
package dev.brinonix.cyankeys.platform.quilt.mixin;

import dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltClient;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
abstract class CyanKeysMinecraftClientMixin {
    @Inject(method = "method_1574", at = @At("TAIL"))
    private void cyankeys$afterTick(CallbackInfo callbackInfo) {
        // The cast goes through Object because the mixin class and class_310 are unrelated to the
        // compiler, and a direct cast would not compile.
        CyanKeysQuiltClient.tick((class_310) (Object) this);
    }
}
