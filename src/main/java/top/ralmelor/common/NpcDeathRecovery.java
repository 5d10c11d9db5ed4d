/*
 * Per-NPC tracker that notices when an NPC has died or shown signs of death and then lives again,
 * and undoes the Epic Fight death state left on its server animator. beforeTick must run before
 * the entity tick and afterTick after it. beforeTick records a death signal, and afterTick
 * combines it with work left from earlier ticks. Once the NPC is alive with a server animator,
 * afterTick clears death animations, resets the death motions and deathTime, and sets the combat
 * AI up again.
 */
package top.ralmelor.common;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.mixin.impl.IMobCombatAI;
import top.ralmelor.mixin.impl.IServerAnimatorQueue;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public final class NpcDeathRecovery {
    private boolean wasDead;
    private boolean signal;
    private boolean pending;

    public void beforeTick(EntityNPCInterface npc) {
        // Including wasDead means a death seen in the previous afterTick still counts even if the
        // NPC was revived during this tick.
        signal = wasDead || npc.deathTime > 0 || dead(npc);
    }

    public void afterTick(EntityNPCInterface npc) {
        boolean deadNow = dead(npc);
        boolean needsRecovery = pending || signal || npc.deathTime > 0;
        // wasDead is updated before the removal check, so it tracks the latest state even for a
        // removed NPC.
        wasDead = deadNow;
        if (npc.isRemoved()) return;
        // While the NPC is dead, pending is false because wasDead carries the need to the next
        // tick. Once the NPC is alive, pending stays true until the recovery below completes, so
        // an NPC whose patch or animator is not ready yet is retried on later ticks.
        pending = !deadNow && needsRecovery;

        LivingEntityPatch<?> patch = EpicFightCapabilities
                .getEntityPatch(npc, LivingEntityPatch.class);
        // The negated health check also stops on NaN health, which a plain "<= 0" test would let
        // through.
        if (patch == null
                || !(patch.getAnimator() instanceof ServerAnimator animator)
                || deadNow || npc.currentAnimation == 14
                || !(npc.getHealth() > 0.0F)) {
            return;
        }

        // Even with no recorded death, a patch stuck in a death motion triggers recovery.
        needsRecovery |= patch.currentLivingMotion == LivingMotions.DEATH
                || patch.currentCompositeMotion == LivingMotions.DEATH;
        if (!needsRecovery) return;

        // Drop any death animation that is still playing or queued on a living NPC
        AssetAccessor<? extends StaticAnimation> death =
                animator.getLivingAnimation(
                        LivingMotions.DEATH, Animations.BIPED_DEATH);
        IServerAnimatorQueue queue =
                (IServerAnimatorQueue) animator;
        AssetAccessor<? extends DynamicAnimation> queued =
                queue.cnpcef$getNextAnimation();
        boolean deathQueued = isDeath(queued, death, null);

        // When the playing animation is a death, it is replaced instantly by the empty animation
        // and the hard pause is lifted, while a queued non-death animation is kept. Otherwise only
        // a queued death is dropped.
        if (isDeath(animator.animationPlayer.getRealAnimation(),
                death, null)) {
            queue.cnpcef$setNextAnimation(deathQueued
                    ? null : queued);
            animator.playAnimationInstantly(
                    (AssetAccessor) Animations.EMPTY_ANIMATION);
            animator.setHardPause(false);
        } else if (deathQueued) {
            queue.cnpcef$setNextAnimation(null);
        }

        if (patch.currentLivingMotion == LivingMotions.DEATH) {
            patch.currentLivingMotion = LivingMotions.IDLE;
        }
        if (patch.currentCompositeMotion == LivingMotions.DEATH) {
            patch.currentCompositeMotion = LivingMotions.NONE;
        }
        if (npc.deathTime > 0) {
            npc.deathTime = 0;
            npc.refreshDimensions();
        }
        patch.updateEntityState();
        // While dead, blockAI skipped the combat AI of a patch built then (a release or a load), so
        // it is set up again now that the NPC lives; initAI replaces any combat goals it had.
        if (patch instanceof HumanoidMobPatch<?> humanoid) humanoid.modifyLivingMotionByCurrentItem();
        if (patch instanceof MobPatch<?>) ((IMobCombatAI) patch).cnpcef$initAI();
        // pending is cleared only here, after a full recovery.
        pending = false;
    }

    public static boolean dead(EntityNPCInterface npc) {
        // The killed flag counts as dead even while health is still positive.
        return npc.getHealth() <= 0.0F || npc.isKilled();
    }

    public static boolean valid(AssetAccessor<? extends StaticAnimation> animation) {
        // Accessors that AnimationManager.checkNull flags count as invalid, just like null.
        return animation != null && !AnimationManager.checkNull(animation);
    }

    public static boolean isDeath(
            AssetAccessor<? extends DynamicAnimation> animation,
            AssetAccessor<? extends StaticAnimation> death,
            AssetAccessor<? extends StaticAnimation> compositeDeath) {
        // The animation's real animation is compared by identity with the given death animations,
        // and otherwise its IS_DEATH_ANIMATION property decides. A null or invalid animation is
        // never a death. afterTick passes null for compositeDeath, so only the other two tests
        // apply there.
        if (animation == null) return false;
        AssetAccessor<? extends StaticAnimation> real =
                animation.get().getRealAnimation();
        if (!valid(real)) return false;
        return (valid(death) && real.get() == death.get())
                || (valid(compositeDeath)
                && real.get() == compositeDeath.get())
                || real.get()
                .getProperty(AnimationProperty.ActionAnimationProperty
                        .IS_DEATH_ANIMATION)
                .orElse(false);
    }
}
