/*
 * Injects at the start of AnimationClip.getPoseInTime so that a NaN or infinite time returns a
 * fresh empty Pose at once, and the clip's own pose lookup never runs with that time.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.Pose;

@Mixin(value = AnimationClip.class, remap = false)
public class MixinAnimationClip {
    @Inject(method = "getPoseInTime", at = @At("HEAD"), cancellable = true)
    private void cnpcef$finiteTime(float time, CallbackInfoReturnable<Pose> cir) {
        if (!Float.isFinite(time)) cir.setReturnValue(new Pose());
    }
}
