/*
 * Mixin accessor giving write access to ClientAnimator's currentMotion and currentCompositeMotion
 * fields, so a caller can set the active living motions directly without the animator's own
 * update.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.client.animation.ClientAnimator;

@Mixin(value = ClientAnimator.class, remap = false)
public interface IClientAnimatorMotions {
    @Accessor("currentMotion")
    void cnpcef$setCurrentMotion(LivingMotion motion);
    @Accessor("currentCompositeMotion")
    void cnpcef$setCurrentCompositeMotion(LivingMotion motion);
}
