// Stand-in for CustomNPCs' EntityProjectile: a projectile an NPC shoots.
package noppes.npcs.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityProjectile extends Projectile {
    public EntityProjectile(Level level) {
        super(level);
    }
}
