// Stand-in for Minecraft's LookControl: turns a mob toward a point each tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private Entity wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        wanted = entity;
    }

    /** Sets the mob's yaw to face the wanted entity, then forgets it. */
    public void tick() {
        if (wanted == null) return;
        mob.setYRot((float) Math.toDegrees(Math.atan2(wanted.getZ() - mob.getZ(), wanted.getX() - mob.getX())) - 90.0F);
        wanted = null;
    }
}
