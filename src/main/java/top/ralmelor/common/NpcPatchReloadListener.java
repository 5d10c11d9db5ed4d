package top.ralmelor.common;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.workbench.CombatFormat;

import yesman.epicfight.api.data.reloader.MobPatchReloadListener;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/**
 * Loads the Epic Fight NPC configs of the data packs ({@code data/<ns>/npc_epicfight_mobpatch/})
 * and hands each NPC the patch provider of the config its display names.
 */
public final class NpcPatchReloadListener implements PreparableReloadListener {
    /**
     * Builds the patch of one entity; null means the entity gets no patch.
     */
    @FunctionalInterface
    public interface Provider {
        EntityPatch<?> get(Entity entity);
    }

    /**
     * An NPC that names no loaded config gets no patch, as the default provider gives an NPC.
     */
    private static final Provider NO_PATCH = entity -> null;
    private static final Gson GSON = new Gson();

    /**
     * Replaced as a whole on each reload; clientModels reads the same map, which the client shares
     * with the server it plays on in one game. A HashMap view, so contains(null) is false rather
     * than a throw.
     */
    private static volatile Map<ResourceLocation, Provider> providers = Collections.emptyMap();

    public static Provider providerFor(Entity entity) {
        ResourceLocation model = entity instanceof EntityNPCInterface npc && npc.display != null
                ? ((IDataDisplay) npc.display).cnpcef$getEFModel() : null;
        Provider provider = model == null ? null : providers.get(model);
        return provider != null ? provider : NO_PATCH;
    }

    /**
     * Ids of the loaded NPC configs, e.g. {@code ns:knight} for
     * {@code data/ns/npc_epicfight_mobpatch/knight.json}.
     */
    public static Set<ResourceLocation> clientModels() {
        return providers.keySet();
    }

    @Override
    public CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resources,
            Executor background, Executor game) {
        return NpcJsonPreparation.prepare(resources, CombatFormat.EPIC_FIGHT.npcDirectory, GSON, background)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(NpcPatchReloadListener::apply, game);
    }

    /**
     * Entries that failed to parse, or that Epic Fight rejects, are reported and left out.
     */
    private static void apply(List<NpcJsonPreparation.Entry> entries) {
        Map<ResourceLocation, Provider> loaded = new HashMap<>();
        for (NpcJsonPreparation.Entry entry : entries) {
            Exception error = entry.error();
            if (error == null) {
                try {
                    loaded.put(entry.id(), MobPatchReloadListener.deserializeMobPatchProvider(entry.tag(), false)::get);
                } catch (RuntimeException e) {
                    error = e;
                }
            }
            if (error != null) System.err.println("[cnpcef] Skipped NPC config " + entry.id() + ": " + error);
        }
        providers = Collections.unmodifiableMap(loaded);
    }
}
