// Stand-in for Epic Fight's TargetChasingGoal: walks a mob into weapon reach of its target.
package yesman.epicfight.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class TargetChasingGoal extends Goal {
    private final MobPatch<?> mobpatch;
    private final PathfinderMob mob;
    private final double speedModifier;

    /** longMemory (keep chasing a target out of sight) changes nothing here: there is no sight. */
    public TargetChasingGoal(MobPatch<?> mobpatch, PathfinderMob mob, double speedModifier, boolean longMemory) {
        this.mobpatch = mobpatch;
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    /** Moves toward the target until within weapon reach; stands still during actions. */
    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        double reach = mobpatch.getColliderMatching(InteractionHand.MAIN_HAND).getReach() + (mob.getBbWidth() + target.getBbWidth()) / 2;
        if (mobpatch.getEntityState().movementLocked() || mob.distanceToSqr(target) <= reach * reach) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
