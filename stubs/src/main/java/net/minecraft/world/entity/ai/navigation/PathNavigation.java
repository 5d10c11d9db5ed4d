// Stand-in for Minecraft's PathNavigation: walks a mob straight toward a target entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        target = entity;
        speedModifier = speed;
        return true;
    }

    public void stop() {
        target = null;
    }

    /** Moves the mob one step (speed x movement speed) toward the target; done within 0.5 blocks. */
    public void tick() {
        if (target == null) return;
        Vec3 offset = target.position().subtract(mob.position());
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        boolean arrived = offset.length() <= Math.max(0.5, step);
        Vec3 next = arrived ? target.position() : mob.position().add(offset.normalize().scale(step));
        mob.setPos(next.x, next.y, next.z);
        if (arrived) stop();
    }
}
