// Stand-in for Epic Fight's GuardSkill: decides whether a guarding entity blocks a hit.
package yesman.epicfight.skill.guard;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageTypeTags;

public class GuardSkill {
    /**
     * Blocks a blockable hit that comes from in front of the defender (or from no entity) and plays
     * the guard-hit animation; true when blocked.
     */
    public boolean guard(LivingEntityPatch<?> defender, DamageSource damageSource, float amount) {
        if (!isBlockableSource(damageSource, false)) return false;
        Entity attacker = damageSource.getDirectEntity() != null ? damageSource.getDirectEntity() : damageSource.getEntity();
        if (attacker != null && !inFront(defender.getOriginal(), attacker)) return false;
        defender.playAnimationSynchronized(Animations.BIPED_GUARD_HIT, 0.0F);
        return true;
    }

    /** Unblockable, invulnerability- or armour-bypassing, explosion, magic and fire damage always pass; projectiles pass unless advanced. */
    protected boolean isBlockableSource(DamageSource damageSource, boolean advanced) {
        return !damageSource.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !damageSource.is(EpicFightDamageTypeTags.UNBLOCKALBE)
                && !damageSource.is(DamageTypeTags.BYPASSES_ARMOR) && !damageSource.is(DamageTypeTags.IS_EXPLOSION)
                && !damageSource.is(DamageTypes.MAGIC) && !damageSource.is(DamageTypeTags.IS_FIRE)
                && (advanced || !damageSource.is(DamageTypeTags.IS_PROJECTILE));
    }

    /** The attacker lies within 90 degrees of the defender's facing (yaw 0 faces +z). */
    private static boolean inFront(Entity defender, Entity attacker) {
        double yaw = Math.toRadians(defender.getYRot());
        double dx = attacker.getX() - defender.getX(), dz = attacker.getZ() - defender.getZ();
        return -Math.sin(yaw) * dx + Math.cos(yaw) * dz >= 0;
    }
}
