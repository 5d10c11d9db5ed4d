// Stand-in for Epic Fight's MobPatch: a mob's patch, which swaps the mob's attack goals for Epic Fight's.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public abstract class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    @Override
    public void onJoinWorld(T entity) {
        super.onJoinWorld(entity);
        if (!isLogicalClient()) initAI();
    }

    /** Removes the goals that Epic Fight's combat goals replace; subclasses then add theirs. */
    protected void initAI() {
        Set<Goal> toRemove = new HashSet<>();
        selectGoalToRemove(toRemove);
        toRemove.forEach(original.goalSelector::removeGoal);
    }

    /** Earlier Epic Fight combat goals and the mob's attack goals (goals that both move and look). */
    protected void selectGoalToRemove(Set<Goal> toRemove) {
        for (WrappedGoal wrapped : original.goalSelector.getAvailableGoals()) {
            Goal goal = wrapped.getGoal();
            if (goal instanceof AnimatedAttackGoal || goal instanceof TargetChasingGoal
                    || goal.getFlags().contains(Goal.Flag.MOVE) && goal.getFlags().contains(Goal.Flag.LOOK)) toRemove.add(goal);
        }
    }

    protected void removeCombatGoals() {
        original.goalSelector.removeAllGoals(goal -> goal instanceof AnimatedAttackGoal || goal instanceof TargetChasingGoal);
    }

    @Override
    public LivingEntity getTarget() {
        return original.getTarget();
    }

    /** Hurts the target with the source for the mob's attack damage (the damage hooks scale it). */
    public AttackResult attack(EpicFightDamageSource damageSource, Entity target, InteractionHand hand) {
        float damage = (float) original.getAttributeValue(Attributes.ATTACK_DAMAGE);
        epicFightDamageSource = damageSource;
        boolean hurt;
        try {
            hurt = target.hurt(damageSource, damage);
        } finally {
            epicFightDamageSource = null;
        }
        setLastAttackEntity(target);
        setLastAttackSuccess(hurt);
        return hurt ? AttackResult.success(damage) : AttackResult.missed(damage);
    }
}
