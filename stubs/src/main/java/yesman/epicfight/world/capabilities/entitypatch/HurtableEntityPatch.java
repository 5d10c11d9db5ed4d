// Stand-in for Epic Fight's HurtableEntityPatch: a patch that can be hit and stunned.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

public abstract class HurtableEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    /** Set while an Epic Fight stun replaces the vanilla knockback of the current hit. */
    protected boolean cancelKnockback;
}
