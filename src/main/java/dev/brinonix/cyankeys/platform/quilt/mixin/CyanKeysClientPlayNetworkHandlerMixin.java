/*
 * Runs at the start of the targeted method and passes its command string to
 * CyanKeysQuiltClient.handleCommand, cancelling the rest of the method when that call reports the
 * command handled.
 */
package dev.brinonix.cyankeys.platform.quilt.mixin;

import dev.brinonix.cyankeys.platform.quilt.CyanKeysQuiltClient;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
abstract class CyanKeysClientPlayNetworkHandlerMixin {
    @Inject(method = "method_45730", at = @At("HEAD"), cancellable = true)
    private void cyankeys$handleClientCommand(String command, CallbackInfo callbackInfo) {
        // On false the callback is left alone, so the original method runs with the same command.
        if (CyanKeysQuiltClient.handleCommand(command)) {
            callbackInfo.cancel();
        }
    }
}
