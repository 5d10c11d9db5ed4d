/*
 * Checks the external-control API against NPCs spawned on the shared test server. Acquiring
 * control with an owner id hides the Epic Fight patch from capability lookup, pauses its animator,
 * strips its combat goals and passes damage through unscaled; releasing builds a fresh patch and
 * restores all of these. Status reaches client copies, including copies that start tracking later,
 * as a CombatStatus whose parts the tests compare as named config, ready patch and owner. Every
 * acquire that succeeds is paired with a release in a finally block, so later tests on the same
 * server see an unowned NPC. Damage classifiers registered by id decide which hits skip the
 * config's damage scaling.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.NpcConfigTest.goals;
import static top.ralmelor.TestHost.*;
import static top.ralmelor.api.ControlResult.*;
import static top.ralmelor.api.NpcCombatApi.*;
import static yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch;

import java.util.List;
import java.util.Set;
import java.util.concurrent.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import noppes.npcs.ai.NpcMeleeAttackGoal;
import noppes.npcs.entity.*;

import org.junit.jupiter.api.Test;

import top.ralmelor.api.*;
import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

class CombatApiTest {
    /**
     * B only ever appears as a competing owner, while A is also reused by DeathRecoveryTest.
     */
    static final ResourceLocation A = ResourceLocation.parse("test:a"), B = ResourceLocation.parse("test:b");

    @Test
    void ownedNpcLeavesEpicFightCombatUntilReleased() {
        // Runs once for a humanoid config and once for the brute config, each NPC at its own x.
        for (EntityCustomNpc npc : List.of(spawn("example:swordsman", 300), spawn("example:brute", 302))) {
            tick(1);
            var patch = getEntityPatch(npc, LivingEntityPatch.class);
            // Captured before control is taken so the scaling after release can be compared; for
            // the swordsman, with its 1.5 multiplier, 10 becomes 15.
            float scaled = patch.getModifiedBaseDamage(10f);
            try {
                assertEquals(APPLIED, acquireExternalControl(npc, A));
                // While owned, capability lookup returns null but rawPatch still reaches the very
                // same patch object.
                assertNull(getEntityPatch(npc, LivingEntityPatch.class));
                assertSame(patch, NpcCombatRuntime.rawPatch(npc));
                // Only the CNPC melee goal remains; the Epic Fight attack and chasing goals are
                // gone.
                assertEquals(Set.of(NpcMeleeAttackGoal.class), goals(npc));
                assertTrue(patch.getAnimator().isHardPaused());
                // Damage is not scaled while owned: 10 stays 10.
                assertEquals(10f, patch.getModifiedBaseDamage(10f));
                assertFalse(patch.overrideRender());
                ((IDataDisplay) npc.display).cnpcef$rebuildCombatPatch();
                tick(2);
                assertEquals(Set.of(NpcMeleeAttackGoal.class), goals(npc));
                assertTrue(((LivingEntityPatch<?>) NpcCombatRuntime.rawPatch(npc)).getAnimator().isHardPaused());
                // After two ticks the client copy reports owner A and likewise has no visible
                // patch.
                assertEquals(new CombatStatus(true, true, A), getStatus(client(npc)));
                assertNull(getEntityPatch(client(npc), LivingEntityPatch.class));
            } finally {
                // Releasing in finally keeps a failed assertion from leaving the NPC owned for the
                // next loop pass or for later tests.
                assertEquals(APPLIED, releaseExternalControl(npc, A));
            }
            var rebuilt = getEntityPatch(npc, LivingEntityPatch.class);
            // Release creates a new patch instead of reusing the hidden one, yet its damage
            // scaling matches the value captured before.
            assertNotSame(patch, rebuilt);
            assertEquals(scaled, rebuilt.getModifiedBaseDamage(10f));
            // Three goals again: the CNPC melee goal plus the two Epic Fight goals.
            assertEquals(3, npc.goalSelector.getAvailableGoals().size());
            assertEquals(new CombatStatus(true, true, null), getStatus(client(npc)));
        }
    }

    @Test
    void playerWhoStartsTrackingGetsTheCurrentStatus() {
        EntityCustomNpc npc = spawn("example:brute", 304);
        tick(1);
        try {
            assertEquals(APPLIED, acquireExternalControl(npc, A));
            tick(1);
            // Drops the client copy and re-tracks the NPC, so the new client entity can only learn
            // owner A from the data sent when tracking starts.
            client(npc).remove(Entity.RemovalReason.DISCARDED);
            SERVER.track(npc);
            tick(2);
            assertEquals(new CombatStatus(true, true, A), getStatus(client(npc)));
            assertNull(getEntityPatch(client(npc), LivingEntityPatch.class));
        } finally {
            assertEquals(APPLIED, releaseExternalControl(npc, A));
        }
    }

    @Test
    void controlResults() {
        EntityCustomNpc npc = spawn("example:brute", 310);
        // A null owner throws even when the NPC is also null, so the owner is checked before the
        // NPC; with a non-null owner, a null NPC gives INVALID_NPC.
        assertThrows(NullPointerException.class, () -> acquireExternalControl(null, null));
        assertThrows(NullPointerException.class, () -> releaseExternalControl(npc, null));
        assertEquals(INVALID_NPC, acquireExternalControl(null, A));
        assertEquals(INVALID_NPC, releaseExternalControl(null, A));
        // Naming no config gives NOT_CONFIGURED, while naming a config that does not exist gives
        // NOT_READY.
        assertEquals(NOT_CONFIGURED, acquireExternalControl(spawn(null, 312), A));
        assertEquals(NOT_READY, acquireExternalControl(spawn("example:missing", 314), A));
        // An NPC never added to a level is invalid, and so is one at health 0 until its health is
        // restored.
        assertEquals(INVALID_NPC, acquireExternalControl(new EntityCustomNpc(SERVER.overworld()), A));
        npc.setHealth(0);
        assertEquals(INVALID_NPC, acquireExternalControl(npc, A));
        npc.setHealth(20);
        // A call from another thread fails with IllegalStateException, which the future wraps in
        // ExecutionException.
        var off = assertThrows(ExecutionException.class, () -> CompletableFuture.runAsync(() -> acquireExternalControl(npc, A)).get());
        assertInstanceOf(IllegalStateException.class, off.getCause());
        // A client-side copy is refused with an exception rather than a result code.
        assertThrows(IllegalStateException.class, () -> releaseExternalControl(client(npc), A));
        // Releasing with no owner set changes nothing.
        assertEquals(UNCHANGED, releaseExternalControl(npc, A));
        try {
            assertEquals(APPLIED, acquireExternalControl(npc, A));
            // Acquiring again with the same owner is idempotent, while a different owner can
            // neither take control nor release it.
            assertEquals(UNCHANGED, acquireExternalControl(npc, A));
            assertEquals(OWNER_MISMATCH, acquireExternalControl(npc, B));
            assertEquals(OWNER_MISMATCH, releaseExternalControl(npc, B));
            // A discarded NPC can no longer be acquired, but the release in finally still returns
            // APPLIED for the current owner.
            npc.discard();
            assertEquals(INVALID_NPC, acquireExternalControl(npc, A));
        } finally {
            assertEquals(APPLIED, releaseExternalControl(npc, A));
        }
        // After release, the discarded NPC reports a named config but no ready patch.
        assertEquals(new CombatStatus(true, false, null), getStatus(npc));
    }

    @Test
    void damageClassifiers() {
        EntityCustomNpc npc = spawn("example:swordsman", 320), target = spawn(null, 322);
        var arrow = new EntityProjectile(SERVER.overworld());
        var id = ResourceLocation.parse("test:classifier");
        // The classifier matches only hits whose direct entity is this arrow; a second
        // registration under the same id throws.
        registerExternalDamageClassifier(id, source -> source.getDirectEntity() == arrow);
        assertThrows(IllegalArgumentException.class, () -> registerExternalDamageClassifier(id, source -> true));
        var sources = SERVER.overworld().damageSources();
        // A 4-point hit from an unclassified projectile leaves 14, and the classified arrow then
        // removes exactly its raw 4, so only the classified hit skips the NPC's scaling.
        target.hurt(sources.mobProjectile(new EntityProjectile(SERVER.overworld()), npc), 4);
        assertEquals(14f, target.getHealth());
        target.hurt(sources.mobProjectile(arrow, npc), 4);
        assertEquals(10f, target.getHealth());
        // With the player as the causing entity, the same arrow is not counted as external damage.
        assertFalse(NpcCombatRuntime.externalDamage(sources.mobProjectile(arrow, PLAYER)));
    }
}
