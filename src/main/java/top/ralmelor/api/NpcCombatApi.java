/*
 * Lets outside code read an NPC's combat status, take or hand back exclusive control of its
 * combat, and register damage classifiers, delegating each step to NpcCombatRuntime. Acquiring
 * first checks that the NPC is live and loaded in its server level, then asks the runtime state to
 * record the owner; on success it stops the built-in combat with a true flag and syncs. Releasing
 * asks the state to clear the owner and, on success, rebuilds the combat patch if the NPC is still
 * in the level, then syncs.
 */
package top.ralmelor.api;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.common.NpcCombatRuntime;
import top.ralmelor.common.NpcDeathRecovery;

/**
 * API for external combat controllers of NPCs. Acquiring and releasing control must run on the logical
 * server main thread.
 */
public final class NpcCombatApi {
    private NpcCombatApi() {}

    public static CombatStatus getStatus(EntityNPCInterface npc) {
        Objects.requireNonNull(npc, "npc");
        return NpcCombatRuntime.status(npc);
    }

    public static ControlResult acquireExternalControl(EntityNPCInterface npc, ResourceLocation controller) {
        Objects.requireNonNull(controller, "controller");
        // A null controller throws, but a null NPC returns INVALID_NPC, so callers get a result
        // value for a missing entity.
        if (npc == null) return ControlResult.INVALID_NPC;
        ServerLevel level = requireServerThread(npc);
        // Rejects an NPC that is removed, dead, not yet added, in a level the server no longer
        // maps to its dimension, or replaced by a different entity under the same id.
        if (npc.isRemoved()
                || NpcDeathRecovery.dead(npc)
                || !npc.isAddedToLevel()
                || level.getServer().getLevel(level.dimension()) != level
                || level.getEntity(npc.getId()) != npc) {
            return ControlResult.INVALID_NPC;
        }
        CombatStatus status = NpcCombatRuntime.status(npc);
        // The state decides the result from the controller and both status flags; only APPLIED
        // leads to the side effects below.
        ControlResult result = NpcCombatRuntime.state(npc).acquire(controller, status.configured(), status.ready());
        if (result == ControlResult.APPLIED) {
            NpcCombatRuntime.stop(npc, true);
            NpcCombatRuntime.sync(npc);
        }
        return result;
    }

    public static ControlResult releaseExternalControl(EntityNPCInterface npc, ResourceLocation controller) {
        Objects.requireNonNull(controller, "controller");
        if (npc == null) return ControlResult.INVALID_NPC;
        requireServerThread(npc);
        // Release skips the liveness checks of acquire, so an owner can still release a removed or
        // dead NPC; only the patch rebuild is gated on the NPC being in the level.
        ControlResult result = NpcCombatRuntime.state(npc).release(controller);
        if (result == ControlResult.APPLIED) {
            if (!npc.isRemoved() && npc.isAddedToLevel())
                ((IDataDisplay) npc.display).cnpcef$rebuildCombatPatch();
            NpcCombatRuntime.sync(npc);
        }
        return result;
    }

    public static void registerExternalDamageClassifier(
            ResourceLocation id, Predicate<DamageSource> classifier) {
        NpcCombatRuntime.registerClassifier(
                Objects.requireNonNull(id, "id"), Objects.requireNonNull(classifier, "classifier"));
    }

    /**
     * Returns the server level as a by-product of the check; a client-side level or a call from
     * any other thread throws IllegalStateException.
     */
    private static ServerLevel requireServerThread(EntityNPCInterface npc) {
        if (npc.level() instanceof ServerLevel level && level.getServer().isSameThread()) return level;
        throw new IllegalStateException(
                "NPC combat ownership requires the logical server main thread");
    }
}
