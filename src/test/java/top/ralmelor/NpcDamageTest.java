/*
 * Checks that an NPC's own Epic Fight attack hits keep its CNPC melee strength, while its other
 * damage is scaled by the config's 1.5 multiplier, both for plain projectile sources and for Epic
 * Fight damage sources.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.TestHost.*;

import noppes.npcs.ai.NpcMeleeAttackGoal;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.damagesource.EpicFightDamageSource;

class NpcDamageTest {
    @Test
    void npcOwnHitKeepsMeleeStrengthOtherDamageIsScaled() {
        EntityCustomNpc npc = spawn("example:swordsman", 570), foe = spawn(null, 571);
        // Removing the CNPC melee goal leaves only the Epic Fight attack goals to land hits.
        npc.goalSelector.removeAllGoals(goal -> goal instanceof NpcMeleeAttackGoal);
        npc.stats.melee.setStrength(4);
        npc.setTarget(foe);
        float health = foe.getHealth();
        // sword_auto1 (x1.0) then sword_auto2 (x1.1) of a config with damage_multiplier 1.5: each hit deals 4
        for (int i = 0; i < 60 && foe.getHealth() > health - 8; i++) tick(1);
        npc.setTarget(null);
        assertEquals(health - 8, foe.getHealth(), 1E-4);
        EntityProjectile shot = new EntityProjectile(npc.level());
        shot.setOwner(npc);
        // A 2-point projectile hit from the NPC is scaled to 3.
        assertTrue(foe.hurt(npc.damageSources().mobProjectile(shot, npc), 2));
        assertEquals(health - 11, foe.getHealth(), 1E-4);
        // A 1-point Epic Fight source with damage modifier 2 removes 3.
        assertTrue(foe.hurt(new EpicFightDamageSource(npc.damageSources().mobProjectile(shot, npc)).setDamageModifier(2), 1));
        assertEquals(health - 14, foe.getHealth(), 1E-4);
        npc.discard();
        foe.discard();
    }
}
