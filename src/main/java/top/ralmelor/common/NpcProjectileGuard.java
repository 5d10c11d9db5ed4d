package top.ralmelor.common;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.EntityProjectile;

import yesman.epicfight.world.damagesource.EpicFightDamageTypeTags;

/**
 * Recognises projectiles fired by customnpcs so the player guard can reject them.
 *
 * <p>Unblockable, armor-piercing, explosion, magic and fire projectile damage still passes the
 * guard.
 */
public final class NpcProjectileGuard {
    private NpcProjectileGuard() {}

    /**
     * Returns true only when the config option is on, the damage is projectile-typed, none of the
     * excluded kinds below applies, and an NPC stands behind it.
     */
    public static boolean isNpcProjectile(DamageSource source) {
        if (!AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES.get()) {
            return false;
        }
        if (!source.is(DamageTypeTags.IS_PROJECTILE)) {
            return false;
        }

        // Any of these damage kinds returns false, so the guard never rejects them, even when an
        // NPC fired them.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(EpicFightDamageTypeTags.UNBLOCKALBE)
                || source.is(DamageTypeTags.BYPASSES_ARMOR)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypeTags.IS_FIRE)) {
            return false;
        }

        // Either the projectile itself or the entity credited with the damage may identify the NPC.
        return isFromNpc(source.getDirectEntity()) || isFromNpc(source.getEntity());
    }

    /**
     * A null entity gives false, because instanceof fails on null. A plain projectile counts only
     * when its owner is an NPC.
     */
    private static boolean isFromNpc(Entity entity) {
        if (entity instanceof EntityProjectile || entity instanceof EntityNPCInterface) {
            return true;
        }
        return entity instanceof Projectile projectile && projectile.getOwner() instanceof EntityNPCInterface;
    }
}
