// Stand-in for CustomNPCs' melee attack AI: walk to the target and hit it by the NPC's melee stats.
package noppes.npcs.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Chases the target until within melee range, then hits it each time a countdown of the NPC's
 * melee delay runs out.
 */
public class NpcMeleeAttackGoal extends Goal {
    private final EntityNPCInterface npc;
    private int cooldown;

    public NpcMeleeAttackGoal(EntityNPCInterface npc) {
        this.npc = npc;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = npc.getTarget();
        return target != null && target.isAlive() && !npc.isKilled() && npc.getHealth() > 0.0F;
    }

    @Override
    public void stop() {
        npc.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = npc.getTarget();
        if (target == null) return;
        npc.getLookControl().setLookAt(target, 30.0F, 30.0F);
        int range = npc.stats.melee.getRange();
        if (npc.distanceToSqr(target) > range * range + target.getBbWidth()) {
            npc.getNavigation().moveTo(target, 1.0);
            return;
        }
        npc.getNavigation().stop();
        if (--cooldown > 0) return;
        cooldown = npc.stats.melee.getDelay();
        npc.doHurtTarget(target);
    }
}
