/*
 * Scales the play speed that Epic Fight's AttackAnimation returns, for custom NPCs only. After the
 * original method has computed its value, that value is multiplied by the NPC's desire-based
 * animation factor times its display animation speed.
 */
package top.ralmelor.mixin.impl;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.common.NpcCombatParameters;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = AttackAnimation.class, remap = false)
public class MixinAttackAnimationSpeed {
    @Inject(method = "getPlaySpeed", at = @At("RETURN"), cancellable = true)
    private void cnpcef$scale(LivingEntityPatch<?> patch, DynamicAnimation animation,
                              CallbackInfoReturnable<Float> cir) {
        // A null patch, a non-NPC entity, or an NPC without display data keeps the original speed.
        if (patch == null || !(patch.getOriginal() instanceof EntityNPCInterface npc) || npc.display == null) return;
        float scale = NpcCombatParameters.animationFactor(NpcCombatParameters.desire(npc))
                * ((IDataDisplay) npc.display).cnpcef$getAnimSpeed();
        float base = cir.getReturnValueF();
        // A scale of exactly 1 leaves the value alone, and a non-finite base or product keeps the
        // original. Example: factor 1.2 and animation speed 1.5 give a scale of 1.8, so a base of
        // 1.0 becomes 1.8.
        if (scale != 1.0F && Float.isFinite(base) && Float.isFinite(base * scale)) cir.setReturnValue(base * scale);
    }
}
