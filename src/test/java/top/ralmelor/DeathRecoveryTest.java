/*
 * Kills a configured NPC that has a one-tick respawn time and checks that it comes back ready with
 * the same Epic Fight patch, idle on both server and client. It also checks that control taken
 * before death and released while dead still lets revival restore the combat goals. killAndWait
 * deals 1000 generic damage and then runs the given ticks, and revive ticks until the status
 * reports ready.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.CombatApiTest.A;
import static top.ralmelor.TestHost.*;
import static top.ralmelor.api.NpcCombatApi.*;
import static yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

import top.ralmelor.api.CombatStatus;
import top.ralmelor.api.ControlResult;

import yesman.epicfight.api.animation.*;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class DeathRecoveryTest {
    static void killAndWait(EntityCustomNpc npc, int ticks) {
        npc.hurt(SERVER.overworld().damageSources().generic(), 1000);
        tick(ticks);
    }

    static void revive(EntityCustomNpc npc) {
        // Capped at 40 ticks, so a revival that never happens ends in a failed assertion rather
        // than a hang.
        for (int i = 0; i < 40 && !getStatus(npc).ready(); i++) tick(1);
    }

    @Test
    void killedNpcIsRevivedReadyWithItsPatch() {
        EntityCustomNpc npc = spawn("example:swordsman", 400);
        npc.stats.respawnTime = 1;
        tick(1);
        EntityCustomNpc copy = client(npc);
        var patch = getEntityPatch(npc, LivingEntityPatch.class);
        var server = (ServerAnimator) patch.getAnimator();
        var client = (ClientAnimator) getEntityPatch(copy, LivingEntityPatch.class).getAnimator();
        killAndWait(npc, 5);
        // While dead, the client status shows a named config but no ready patch, and both
        // animators play the death animation.
        assertEquals(new CombatStatus(true, false, null), getStatus(copy));
        assertSame(Animations.BIPED_DEATH, server.animationPlayer.getRealAnimation());
        assertSame(Animations.BIPED_DEATH, client.baseLayer.animationPlayer.getRealAnimation());
        assertTrue(npc.deathTime > 0 && copy.deathTime > 0);
        revive(npc);
        assertEquals(new CombatStatus(true, true, null), getStatus(copy));
        // Revival keeps the same patch instance instead of building a new one, and resets
        // deathTime to 0 on both sides.
        assertSame(patch, getEntityPatch(npc, LivingEntityPatch.class));
        assertEquals(LivingMotions.IDLE, patch.currentLivingMotion);
        assertNotSame(Animations.BIPED_DEATH, server.animationPlayer.getRealAnimation());
        assertEquals(0, npc.deathTime);
        assertEquals(0, copy.deathTime);
        assertEquals(LivingMotions.IDLE, client.currentMotion());
        assertSame(Animations.BIPED_IDLE, client.baseLayer.animationPlayer.getRealAnimation());
        assertEquals(ControlResult.APPLIED, acquireExternalControl(npc, A));
        // Control is released while the NPC is dead; after revival all three goals must be back.
        killAndWait(npc, 1);
        assertEquals(ControlResult.APPLIED, releaseExternalControl(npc, A));
        revive(npc);
        assertEquals(3, npc.goalSelector.getAvailableGoals().size());
    }
}
