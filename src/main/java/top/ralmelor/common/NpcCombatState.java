/*
 * Per-NPC record of which id controls its combat, plus the last status received from the server
 * and the last one sent to clients. acquire and release form an ownership lock: only a free slot
 * can be taken, and only the current holder can free it.
 */
package top.ralmelor.common;

import net.minecraft.resources.ResourceLocation;

import top.ralmelor.api.CombatStatus;
import top.ralmelor.api.ControlResult;

public final class NpcCombatState {
    public interface Holder { NpcCombatState cnpcef$combatState(); }

    public ResourceLocation controller;
    public CombatStatus remoteStatus =
            new CombatStatus(false, false, null);
    public CombatStatus lastSent;

    /**
     * The ownership checks come before the configured and ready checks, so a repeat acquire by the
     * holder returns UNCHANGED even if the NPC is no longer ready.
     */
    public ControlResult acquire(ResourceLocation id, boolean configured,
            boolean ready) {
        if (controller != null) {
            return controller.equals(id)
                    ? ControlResult.UNCHANGED
                    : ControlResult.OWNER_MISMATCH;
        }
        if (!configured) return ControlResult.NOT_CONFIGURED;
        if (!ready) return ControlResult.NOT_READY;
        controller = id;
        return ControlResult.APPLIED;
    }

    public ControlResult release(ResourceLocation id) {
        // Releasing a free slot returns UNCHANGED whatever id is given.
        if (controller == null) return ControlResult.UNCHANGED;
        if (!controller.equals(id)) return ControlResult.OWNER_MISMATCH;
        controller = null;
        return ControlResult.APPLIED;
    }
}
