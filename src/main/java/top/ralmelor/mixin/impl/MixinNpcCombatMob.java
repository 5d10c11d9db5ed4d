/*
 * Changes two MobPatch behaviours. When Epic Fight gathers goals to remove from an NPC, this
 * handler adds only the NPC's animated-attack and target-chasing goals to the set and cancels the
 * native selection, so the NPC keeps its other goals. Attacks return a miss whenever blockAI holds
 * for the patched entity.
 */
package top.ralmelor.mixin.impl;

import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

@Mixin(value = MobPatch.class, remap = false)
public class MixinNpcCombatMob {
    @Inject(method = "selectGoalToRemove", at = @At("HEAD"), cancellable = true)
    private void cnpcef$keepNativeGoals(Set<Goal> goals, CallbackInfo ci) {
        if (((MobPatch<?>) (Object) this).getOriginal() instanceof EntityNPCInterface npc) {
            // getAvailableGoals yields wrapped entries, so each is unwrapped with getGoal before
            // the type test.
            npc.goalSelector.getAvailableGoals().stream()
                    .map(goal -> goal.getGoal())
                    .filter(goal -> goal instanceof AnimatedAttackGoal || goal instanceof TargetChasingGoal)
                    .forEach(goals::add);
            // Cancelling skips Epic Fight's own selection for NPCs, so no other NPC goal is added
            // to the set; mobs that are not NPCs use the native selection.
            ci.cancel();
        }
    }

    @Inject(method = "attack", at = @At("HEAD"), cancellable = true)
    private void cnpcef$stopPendingAttack(EpicFightDamageSource source, Entity target, InteractionHand hand, CallbackInfoReturnable<AttackResult> cir) {
        // While blockAI holds, attack returns a miss with 0.0 instead of running, so no attack is
        // carried out.
        if (NpcCombatRuntime.blockAI(((MobPatch<?>) (Object) this).getOriginal())) cir.setReturnValue(AttackResult.missed(0.0F));
    }
}
