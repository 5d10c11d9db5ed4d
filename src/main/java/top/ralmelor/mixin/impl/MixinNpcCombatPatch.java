/*
 * Gives NpcCombatRuntime control over Epic Fight's living-entity patch for entities it treats as
 * external. cnpcef$clearCombat, reached through the PatchControl interface, swaps in a fresh
 * paused animator and resets combat state, the damage source, targets and motions. For external
 * entities, construction pauses the animator instead of post-initialising it, preTick is skipped,
 * base damage passes through unmodified and overrideRender reports false.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.main.EpicFightSharedConstants;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mixin(value = LivingEntityPatch.class, remap = false)
public abstract class MixinNpcCombatPatch implements NpcCombatRuntime.PatchControl {
    @Shadow protected EntityState state;
    @Shadow protected EpicFightDamageSource epicFightDamageSource;
    @Shadow protected Animator animator;
    @Shadow protected abstract void initAnimator(Animator newAnimator);

    @Override
    public void cnpcef$clearCombat() {
        LivingEntityPatch<?> self = (LivingEntityPatch<?>) (Object) this;
        // The old animator is hard-paused before it is replaced so it stays inert, and the new one
        // from getAnimator is set up through initAnimator and then paused, without postInit.
        animator.setHardPause(true);
        animator = EpicFightSharedConstants.getAnimator(self);
        initAnimator(animator);
        animator.setHardPause(true);
        // All per-attack data is cleared, including the knockback cancel flag, grapple target and
        // last attack result, so nothing from an interrupted attack carries over.
        state = EntityState.DEFAULT_STATE;
        epicFightDamageSource = null;
        ((IHurtableCombatState) self).cnpcef$setCancelKnockback(false);
        self.setGrapplingTarget(null);
        self.setLastAttackEntity(null);
        self.setLastAttackSuccess(false);
        // Motions are reset to IDLE with no composite layer, so motion selection starts from idle.
        self.currentLivingMotion = LivingMotions.IDLE;
        self.currentCompositeMotion = LivingMotions.NONE;
    }

    @Redirect(method = "onConstructed", at = @At(value = "INVOKE", target = "Lyesman/epicfight/api/animation/Animator;postInit()V"))
    private void cnpcef$constructPaused(Animator newAnimator) {
        if (NpcCombatRuntime.external(((LivingEntityPatch<?>) (Object) this).getOriginal())) newAnimator.setHardPause(true);
        else newAnimator.postInit();
    }

    @Inject(method = "preTick", at = @At("HEAD"), cancellable = true)
    private void cnpcef$stopCachedTick(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole preTick for external entities.
        if (NpcCombatRuntime.external(((LivingEntityPatch<?>) (Object) this).getOriginal())) ci.cancel();
    }

    @Inject(method = "getModifiedBaseDamage", at = @At("HEAD"), cancellable = true)
    private void cnpcef$externalBaseDamage(float amount, CallbackInfoReturnable<Float> cir) {
        // The amount is returned unchanged, so 5.0 stays 5.0 and an external entity's patch
        // applies no base-damage modifier.
        if (NpcCombatRuntime.external(((LivingEntityPatch<?>) (Object) this).getOriginal())) cir.setReturnValue(amount);
    }

    @Inject(method = "overrideRender", at = @At("HEAD"), cancellable = true)
    private void cnpcef$nativeModel(CallbackInfoReturnable<Boolean> cir) {
        // Reporting false keeps external entities on their own model rather than Epic Fight's
        // render override.
        if (NpcCombatRuntime.external(((LivingEntityPatch<?>) (Object) this).getOriginal())) cir.setReturnValue(false);
    }
}
