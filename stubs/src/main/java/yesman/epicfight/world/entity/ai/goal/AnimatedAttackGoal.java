// Stand-in for Epic Fight's AnimatedAttackGoal: runs a mob's combat behaviours against its target.
package yesman.epicfight.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class AnimatedAttackGoal<T extends MobPatch<?>> extends Goal {
    protected final T mobpatch;
    protected final CombatBehaviors<T> combatBehaviors;

    public AnimatedAttackGoal(T mobpatch, CombatBehaviors<T> combatBehaviors) {
        this.mobpatch = mobpatch;
        this.combatBehaviors = combatBehaviors;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mobpatch.getTarget();
        return combatBehaviors != null && target != null && target.isAlive();
    }

    /** Cooldowns tick; when no action plays, the series goes on or a new one is picked and run. */
    @Override
    public void tick() {
        combatBehaviors.tick();
        if (mobpatch.getEntityState().inaction()) return;
        CombatBehaviors.Behavior<T> behavior = combatBehaviors.hasActivatedMove() ? combatBehaviors.tryProceed() : null;
        if (behavior == null) behavior = combatBehaviors.selectRandomBehaviorSeries();
        if (behavior != null) behavior.execute(mobpatch);
    }

    @Override
    public void stop() {
        combatBehaviors.resetMove();
    }
}
