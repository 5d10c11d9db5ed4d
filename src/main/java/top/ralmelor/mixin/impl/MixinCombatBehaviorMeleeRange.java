/*
 * Hooks the builder step that attaches an animation to an Epic Fight combat behavior, so that each
 * behavior built this way also receives a custom predicate tied to that animation.
 */
package top.ralmelor.mixin.impl;

import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.common.NpcMeleeRange;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

@Mixin(value = CombatBehaviors.Behavior.Builder.class, remap = false)
public abstract class MixinCombatBehaviorMeleeRange<T extends MobPatch<?>> {
    @Shadow
    public abstract CombatBehaviors.Behavior.Builder<T> custom(Function<T, Boolean> predicate);

    @Inject(method = "animationBehavior", at = @At("RETURN"))
    private void cnpcef$meleeRange(AnimationManager.AnimationAccessor<? extends StaticAnimation> motion,
                                   CallbackInfoReturnable<CombatBehaviors.Behavior.Builder<T>> cir) {
        // This runs after the original method, through the builder's own custom method. The lambda
        // captures this call's motion, so each behavior passes its own animation to
        // NpcMeleeRange.canSelect. The returned builder is not replaced.
        custom(patch -> NpcMeleeRange.canSelect(patch, motion));
    }
}
