/*
 * Short-circuits Epic Fight's damage calculation for sources that NpcDamageModel marks as using
 * melee strength: for those, calculateDamageAgainst returns the incoming base damage as is.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.common.NpcDamageModel;

import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mixin(value = EpicFightDamageSource.class, remap = false)
public class MixinEpicFightDamageSource {
    @Inject(method = "calculateDamageAgainst", at = @At("HEAD"), cancellable = true)
    private void cnpcef$meleeStrength(Entity owner, LivingEntity target, float baseDamage, CallbackInfoReturnable<Float> cir) {
        if (NpcDamageModel.useMeleeStrength((EpicFightDamageSource) (Object) this)) {
            // Setting the return value at HEAD cancels the original body, so its computation never
            // runs for these sources; a base of 7.0 comes back as 7.0.
            cir.setReturnValue(baseDamage);
        }
    }
}
