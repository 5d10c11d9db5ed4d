/*
 * Cancels HumanoidMobPatch's AI setup, mounted and infantry AI switching, item-based motion
 * changes and preTick while NpcCombatRuntime.blockAI holds for the patched entity.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;

@Mixin(value = HumanoidMobPatch.class, remap = false)
public class MixinNpcCombatHumanoid {
    /**
     * The handler takes only the callback, so one injection fits all five methods; when blockAI is
     * false, each method runs normally.
     */
    @Inject(method = {"initAI", "setAIAsMounted", "setAIAsInfantry", "modifyLivingMotionByCurrentItem", "preTick"}, at = @At("HEAD"), cancellable = true)
    private void cnpcef$gateCombat(CallbackInfo ci) {
        if (NpcCombatRuntime.blockAI(((HumanoidMobPatch<?>) (Object) this).getOriginal())) ci.cancel();
    }
}
