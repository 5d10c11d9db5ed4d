// Stand-in for Epic Fight's AttackAnimation: an action with timed attack phases that hit the target.
package yesman.epicfight.api.animation.types;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public class AttackAnimation extends StaticAnimation {
    public final Phase[] phases;
    private float playSpeed = 1.0F;

    /** A stationary melee swing that traces the target, as basic attacks are. */
    public AttackAnimation(float totalTime, AnimationClip clip, Phase... phases) {
        super(totalTime, false, clip);
        this.phases = phases;
        addProperty(ActionAnimationProperty.STOP_MOVEMENT, true);
        addProperty(ActionAnimationProperty.COORD_SET_BEGIN, MoveCoordFunctions.TRACE_TARGET_DISTANCE);
        addProperty(ActionAnimationProperty.COORD_SET_TICK, MoveCoordFunctions.TRACE_TARGET_DISTANCE);
        addProperty(ActionAnimationProperty.COORD_GET, MoveCoordFunctions.MODEL_COORD);
        addProperty(ActionAnimationProperty.DEST_LOCATION_PROVIDER, MoveCoordFunctions.ATTACK_TARGET_LOCATION);
        addProperty(ActionAnimationProperty.ENTITY_YROT_PROVIDER, MoveCoordFunctions.MOB_ATTACK_TARGET_LOOK);
    }

    public AttackAnimation setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
        return this;
    }

    @Override
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return playSpeed;
    }

    /** The first phase not yet over at the time (the last one after all have ended). */
    public Phase getPhaseByTime(float time) {
        for (Phase phase : phases) if (time <= phase.end) return phase;
        return phases[phases.length - 1];
    }

    @Override
    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        Phase phase = getPhaseByTime(time);
        return time >= phase.preDelay && time <= phase.contact ? EntityState.ATTACKING : EntityState.ACTION;
    }

    /** On the server, a mob hits its target when a phase reaches its contact time and the target is in reach. */
    @Override
    public void tick(LivingEntityPatch<?> entitypatch, float prevElapsedTime, float elapsedTime) {
        // Only mob patches on the server deal damage in this stub, while in Epic Fight player
        // attack animations hit as well.
        if (entitypatch == null || entitypatch.isLogicalClient() || !(entitypatch instanceof MobPatch<?> mobpatch)) return;
        for (Phase phase : phases) {
            if (prevElapsedTime < phase.contact && elapsedTime >= phase.contact) hit(mobpatch, phase);
        }
    }

    /**
     * Hitting here is one distance check against the mob's target alone, made once per phase at
     * its contact time, whereas Epic Fight moves the phase's collider with the joint and can hit
     * each entity it touches.
     */
    private void hit(MobPatch<?> mobpatch, Phase phase) {
        LivingEntity target = mobpatch.getTarget();
        if (target == null || !target.isAlive()) return;
        Collider collider = phase.colliders.length > 0 && phase.colliders[0].getSecond() != null
                ? phase.colliders[0].getSecond() : mobpatch.getColliderMatching(phase.hand);
        LivingEntity attacker = mobpatch.getOriginal();
        double reach = collider.getReach() + (attacker.getBbWidth() + target.getBbWidth()) / 2;
        if (attacker.distanceToSqr(target) > reach * reach) return;
        EpicFightDamageSource source = new EpicFightDamageSource(attacker.damageSources().mobAttack(attacker))
                .setDamageModifier(phase.damageModifier).setStunType(phase.stunType);
        mobpatch.attack(source, target, phase.hand);
    }

    /** start <= antic <= preDelay <= contact <= recovery <= end, in animation seconds. */
    public static class Phase {
        public final float start, antic, preDelay, contact, recovery, end;
        public final InteractionHand hand;
        public final JointColliderPair[] colliders;
        public float damageModifier = 1.0F;
        public StunType stunType = StunType.SHORT;

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                     InteractionHand hand, Joint joint, Collider collider) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
            this.hand = hand;
            this.colliders = new JointColliderPair[] {new JointColliderPair(joint, collider)};
        }

        public Phase damage(float multiplier, StunType stunType) {
            this.damageModifier = multiplier;
            this.stunType = stunType;
            return this;
        }

        public InteractionHand getHand() {
            return hand;
        }

        public JointColliderPair[] getColliders() {
            return colliders;
        }
    }

    /** A joint and the collider it carries (null: the held item's collider). */
    public static class JointColliderPair {
        private final Joint joint;
        private final Collider collider;

        public JointColliderPair(Joint joint, Collider collider) {
            this.joint = joint;
            this.collider = collider;
        }

        public Joint getFirst() {
            return joint;
        }

        public Collider getSecond() {
            return collider;
        }
    }
}
