/*
 * Checks that the config an NPC names decides its Epic Fight patch type, damage scaling and combat
 * goals, and that reloading the config folder replaces the providers and reports bad files. goals
 * reduces a goal selector to its set of goal classes, and CombatApiTest uses it too. The reload
 * test runs the listener against a temporary pack, then reloads the server's own resources so the
 * other tests see the example pack again.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.TestHost.*;
import static yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.*;

import noppes.npcs.ai.NpcMeleeAttackGoal;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.ralmelor.api.*;
import top.ralmelor.common.NpcPatchReloadListener;

import yesman.epicfight.world.capabilities.entitypatch.*;
import yesman.epicfight.world.entity.ai.goal.*;

class NpcConfigTest {
    /**
     * Returns a set, so two goals of the same class count once.
     */
    static Set<Class<?>> goals(EntityCustomNpc npc) {
        return npc.goalSelector.getAvailableGoals().stream().map(g -> g.getGoal().getClass()).collect(Collectors.toSet());
    }

    @Test
    void npcsGetThePatchOfTheConfigTheyName() {
        EntityCustomNpc sword = spawn("example:swordsman", 200), brute = spawn("example:brute", 202);
        EntityCustomNpc stray = spawn("example:missing", 204), plain = spawn(null, 206);
        tick(2);
        // A humanoid config yields CustomHumanoidMobPatch and the brute config yields
        // CustomMobPatch.
        assertSame(CustomHumanoidMobPatch.class, getEntityPatch(sword, EntityPatch.class).getClass());
        assertSame(CustomMobPatch.class, getEntityPatch(brute, EntityPatch.class).getClass());
        // The swordsman config scales a base damage of 10 to 15.
        assertEquals(15f, getEntityPatch(sword, LivingEntityPatch.class).getModifiedBaseDamage(10f));
        var combat = Set.of(NpcMeleeAttackGoal.class, AnimatedAttackGoal.class, TargetChasingGoal.class);
        assertEquals(combat, goals(sword));
        assertEquals(combat, goals(brute));
        // A missing config and no config both leave the NPC with no patch and only the CNPC melee
        // goal.
        for (EntityCustomNpc npc : List.of(stray, plain)) {
            assertNull(getEntityPatch(npc, EntityPatch.class));
            assertEquals(Set.of(NpcMeleeAttackGoal.class), goals(npc));
        }
        // The two differ only in status: a named but missing config reports named and not ready,
        // while no config reports neither.
        assertEquals(new CombatStatus(true, false, null), NpcCombatApi.getStatus(stray));
        assertEquals(new CombatStatus(false, false, null), NpcCombatApi.getStatus(plain));
    }

    @Test
    void reloadReplacesTheProvidersAndReportsBadConfigs(@TempDir Path pack) throws Exception {
        Path dir = Files.createDirectories(pack.resolve("data/t/npc_epicfight_mobpatch"));
        Set<ResourceLocation> good = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            // Even i gives isHumanoid true, so t:0, t:2, t:4, t:6 and t:8 are humanoid and the
            // other four are not.
            Files.writeString(dir.resolve(i + ".json"), "{\"isHumanoid\": " + (i % 2 == 0) + "}");
            good.add(ResourceLocation.parse("t:" + i));
        }
        // bad.json points its idle motion at an animation id that does not exist, and broken.json
        // is unrelated JSON; both must be logged and left out.
        Files.writeString(dir.resolve("bad.json"), "{\"default_livingmotions\": {\"idle\": \"t:nope\"}}");
        Files.writeString(dir.resolve("broken.json"), "{\"a\": [1, \"b\"]}");
        // Completes at once, so together with the Runnable::run executor the whole reload runs
        // straight through on the calling thread.
        var barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        EntityCustomNpc npc = spawn("example:swordsman", 208);
        // System.err is swapped so the log lines for the bad configs can be checked afterwards,
        // and it is restored in finally.
        PrintStream err = System.err;
        var out = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(out, true));
            new NpcPatchReloadListener().reload(barrier, new MultiPackResourceManager(List.of(pack)),
                    ForkJoinPool.commonPool(), Runnable::run).join();
            // Only the nine good ids are exported, and the swordsman NPC's config, absent from
            // this pack, now yields no patch.
            assertEquals(good, NpcPatchReloadListener.clientModels());
            assertNull(NpcPatchReloadListener.providerFor(npc).get(npc));
        } finally {
            System.setErr(err);
            // Reloading the server's resources puts back the example pack, which the two ids
            // checked below confirm.
            SERVER.reloadResources();
        }
        assertTrue(out.toString().contains("config t:bad") && out.toString().contains("config t:broken"), out.toString());
        assertEquals(Set.of(ResourceLocation.parse("example:swordsman"), ResourceLocation.parse("example:brute")),
                NpcPatchReloadListener.clientModels());
    }
}
