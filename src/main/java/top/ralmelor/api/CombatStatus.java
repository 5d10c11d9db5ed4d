package top.ralmelor.api;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of an NPC's Epic Fight combat availability.
 *
 * @param configured whether Epic Fight compatibility is configured
 * @param ready whether the combat runtime is ready
 * @param externalController current external controller, or null
 */
public record CombatStatus(boolean configured, boolean ready, @Nullable ResourceLocation externalController) {

    /**
     * Epic Fight drives the NPC only when it is configured, ready, and no external controller
     * holds it.
     */
    public boolean epicFightActive() {
        return configured && ready && externalController == null;
    }

    public @Nullable ResourceLocation externalController() {
        return externalController;
    }
}
