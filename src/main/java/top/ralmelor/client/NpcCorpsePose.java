/*
 * Keeps an NPC's client Epic Fight animator in step with its death state across ticks: it holds a
 * death pose while the NPC is dead with its body shown, and strips death animations once the NPC
 * is alive again. beforeTick must run before the entity tick and afterTick after it, because
 * afterTick uses the signal captured earlier. Per-instance flags carry state between ticks:
 * wasDead is last tick's death, pending keeps a revive request until it can be served, and
 * restoredAnimator marks which animator already has the death pose so it is not replayed.
 */
package top.ralmelor.client;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.common.NpcDeathRecovery;
import top.ralmelor.mixin.impl.IBaseLayerPriority;
import top.ralmelor.mixin.impl.IClientAnimatorMotions;
import top.ralmelor.mixin.impl.ILayerAnimationQueue;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class NpcCorpsePose {
    /**
     * Reset to null whenever the NPC is alive or its body is hidden, so a different animator
     * instance gets the death pose applied again.
     */
    private ClientAnimator restoredAnimator;
    private boolean wasDead;
    /**
     * Death evidence taken before the tick, so a death that starts and clears within one entity
     * tick still triggers recovery.
     */
    private boolean signal;
    private boolean pending;

    public void beforeTick(EntityNPCInterface npc) {
        // wasDead still holds last tick's value here, so an NPC dead last tick signals even if the
        // entity tick already cleared deathTime.
        signal = wasDead || npc.deathTime > 0 || NpcDeathRecovery.dead(npc);
    }

    public void afterTick(EntityNPCInterface npc) {
        boolean dead = NpcDeathRecovery.dead(npc);
        boolean revive = pending || signal || npc.deathTime > 0;
        wasDead = dead;
        // wasDead is stored before this return so a removed NPC still records its state; pending
        // keeps its old value.
        if (npc.isRemoved()) return;
        // A revive request seen while dead is dropped; while alive it stays pending until a branch
        // below clears it.
        pending = !dead && revive;
        var patch = EpicFightCapabilities.getEntityPatch(npc, LivingEntityPatch.class);
        if (!(patch != null && patch.getAnimator() instanceof ClientAnimator animator)) return;
        // Any DEATH motion left on the animator or patch also counts as needing recovery, even
        // with no death time.
        revive |= animator.currentMotion() == LivingMotions.DEATH
                || patch.currentLivingMotion == LivingMotions.DEATH
                || animator.currentCompositeMotion() == LivingMotions.DEATH
                || patch.currentCompositeMotion == LivingMotions.DEATH;
        if (!dead && !revive) return;
        if (!dead) {
            restoredAnimator = null;
            // Recovery waits while currentAnimation is 14 or health is not above zero; the negated
            // comparison also treats NaN health as not alive. pending stays true, so the next tick
            // retries.
            if (npc.currentAnimation == 14 || !(npc.getHealth() > 0.0f)) return;
            if (npc.deathTime > 0) {
                // deathTime is cleared and dimensions refreshed so the entity's size is recomputed
                // after the change.
                npc.deathTime = 0;
                npc.refreshDimensions();
            }
            recover(patch, animator);
            pending = false;
        } else if (npc.stats.hideKilledBody) {
            restoredAnimator = null;
            pending = false;
        } else if (restoredAnimator != animator) {
            // Lookup falls back from the living death motion to the composite one to the default
            // biped death; if none is valid nothing is set, restoredAnimator stays unset and the
            // next tick tries again.
            AssetAccessor<? extends StaticAnimation> death =
                    animator.getLivingAnimation(LivingMotions.DEATH, null);
            if (!NpcDeathRecovery.valid(death)) death = animator.getCompositeLivingMotion(LivingMotions.DEATH);
            if (!NpcDeathRecovery.valid(death)) death = Animations.BIPED_DEATH;
            if (!NpcDeathRecovery.valid(death)) return;
            // Base-layer animations are checked on the base layer, others on the composite layer
            // of their own priority.
            var targetLayer =
                    death.get().getLayerType() == Layer.LayerType.BASE_LAYER ? animator.baseLayer
                            : animator.getCompositeLayer(death.get().getPriority());
            // Plays only when neither the running nor the queued animation on that layer is
            // already this death, so an ongoing death is not restarted.
            if (!NpcDeathRecovery.isDeath(targetLayer.animationPlayer.getRealAnimation(), death, null)
                    && !NpcDeathRecovery.isDeath(targetLayer.getNextAnimation(), death, null)) {
                animator.playAnimation(death, 0.0f);
            }
            // Setting DEATH as current motion on both patch and animator makes the DEATH motion
            // checks above trigger recover once the NPC is alive.
            patch.currentLivingMotion = LivingMotions.DEATH;
            ((IClientAnimatorMotions) animator).cnpcef$setCurrentMotion(LivingMotions.DEATH);
            restoredAnimator = animator;
            pending = false;
        }
    }

    /**
     * For each layer: one not playing a death only drops a queued death; one playing a death
     * switches instantly to its queued non-death animation, else idle on the base layer, else
     * empty, and any replacement that is itself a death becomes empty. Example: a base layer
     * playing death with nothing queued gets IDLE, or EMPTY_ANIMATION if no idle is mapped.
     */
    private static void recover(LivingEntityPatch<?> patch, ClientAnimator animator) {
        var death = animator.getLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
        var compositeDeath = animator.getCompositeLivingMotion(LivingMotions.DEATH);
        animator.iterAllLayers(layer -> {
            boolean currentDeath = NpcDeathRecovery.isDeath(layer.animationPlayer.getRealAnimation(), death, compositeDeath);
            var next = layer.getNextAnimation();
            boolean queuedDeath = NpcDeathRecovery.isDeath(next, death, compositeDeath);
            if (!currentDeath) {
                if (queuedDeath)
                    ((ILayerAnimationQueue) layer).cnpcef$setNextAnimation(null);
                return;
            }
            AssetAccessor<? extends DynamicAnimation> replacement = next != null && !queuedDeath ? next
                    : layer == animator.baseLayer ? animator.getLivingAnimation(LivingMotions.IDLE, Animations.EMPTY_ANIMATION)
                    : Animations.EMPTY_ANIMATION;
            if (replacement == null || NpcDeathRecovery.isDeath(replacement, death, compositeDeath))
                replacement = Animations.EMPTY_ANIMATION;
            layer.playAnimationInstantly(replacement, patch);
            // The base layer priority is taken from the replacement so it matches what now plays.
            if (layer == animator.baseLayer)
                ((IBaseLayerPriority) animator.baseLayer).cnpcef$setBaseLayerPriority(
                        replacement.get().getRealAnimation().get().getPriority());
            // Composite layers left on the empty animation are disabled.
            if (layer != animator.baseLayer && replacement == Animations.EMPTY_ANIMATION)
                layer.disableLayer();
        });
        var motions = (IClientAnimatorMotions) animator;
        // DEATH motions become IDLE and NONE on both animator and patch, then the patch recomputes
        // entity state and motion.
        if (animator.currentMotion() == LivingMotions.DEATH)
            motions.cnpcef$setCurrentMotion(LivingMotions.IDLE);
        if (animator.currentCompositeMotion() == LivingMotions.DEATH)
            motions.cnpcef$setCurrentCompositeMotion(LivingMotions.NONE);
        if (patch.currentLivingMotion == LivingMotions.DEATH) patch.currentLivingMotion = LivingMotions.IDLE;
        if (patch.currentCompositeMotion == LivingMotions.DEATH) patch.currentCompositeMotion = LivingMotions.NONE;
        patch.updateEntityState();
        patch.updateMotion(true);
    }
}
