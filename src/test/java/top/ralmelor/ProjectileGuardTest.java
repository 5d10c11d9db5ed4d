/*
 * Checks the option that lets a guarding player block NPC projectiles. With the option on, a
 * guarding player who faces an NPC projectile takes nothing from it. An arrow with no NPC owner, a
 * magic hit, a shot from behind and any hit with the option off still get through. The option,
 * guard state, yaw and health are restored in finally, since other tests share the player and the
 * option.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.projectile.Projectile;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

import org.junit.jupiter.api.Test;

import top.ralmelor.common.AddonConfig;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

class ProjectileGuardTest {
    @Test
    void guardBlocksNpcProjectilesWhileOptionOn() {
        var player = TestHost.PLAYER;
        PlayerPatch<?> guard = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        EntityCustomNpc npc = TestHost.spawn(null, 580);
        EntityProjectile shot = new EntityProjectile(player.level());
        Projectile arrow = new Projectile(player.level()) { };
        var option = AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES;
        boolean was = option.get();
        float yaw = player.getYRot(), health = player.getHealth();
        // Yaw 0 faces +z, so a shot at z+2 is in front of the player and one at z-2 is behind.
        player.setYRot(0);
        double x = player.getX(), y = player.getY(), z = player.getZ();
        shot.setPos(x, y, z + 2);
        arrow.setPos(x, y, z + 2);
        DamageSource fromNpc = player.damageSources().mobProjectile(shot, npc);
        guard.setGuarding(true);
        try {
            option.set(true);
            assertFalse(player.hurt(fromNpc, 3));
            assertEquals(health, player.getHealth());
            // An arrow with no owner and no causing entity is not blocked; once the NPC owns the
            // same arrow, it is blocked.
            assertTrue(player.hurt(new DamageSource(DamageTypes.ARROW, arrow, null), 1));
            arrow.setOwner(npc);
            assertFalse(player.hurt(new DamageSource(DamageTypes.ARROW, arrow, null), 1));
            // MAGIC damage from the NPC's shot is not blocked, even from in front.
            assertTrue(player.hurt(new DamageSource(DamageTypes.MAGIC, shot, npc), 1));
            shot.setPos(x, y, z - 2);
            assertTrue(player.hurt(fromNpc, 1));
            shot.setPos(x, y, z + 2);
            option.set(false);
            assertTrue(player.hurt(fromNpc, 1));
            // Four 1-point hits got through: the unowned arrow, the magic hit, the shot from
            // behind and the hit with the option off.
            assertEquals(health - 4, player.getHealth());
        } finally {
            option.set(was);
            guard.setGuarding(false);
            player.setYRot(yaw);
            player.setHealth(health);
            npc.discard();
        }
    }
}
