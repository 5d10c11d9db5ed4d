// Stand-in for Minecraft's MinecraftServer: the in-process server of this host, with the client side beside it.
package net.minecraft.server;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Use: {@code server = new MinecraftServer(List.of(packPath)); server.start();
 * player = server.addPlayer("Dev", 2); server.overworld().addFreshEntity(entity); server.tick();}.
 * Each pack is a folder or jar holding data/; the thread that constructs the server is its thread.
 */
public class MinecraftServer {
    private static MinecraftServer current;
    private final Thread serverThread = Thread.currentThread();
    private final List<Path> packs;
    private final ServerLevel overworld;
    private final ClientLevel clientLevel;
    private ResourceManager resourceManager;

    public MinecraftServer(List<Path> packs) {
        this.packs = List.copyOf(packs);
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
        this.clientLevel = new ClientLevel(Level.OVERWORLD);
        this.resourceManager = new MultiPackResourceManager(this.packs);
    }

    /** The started server that has not been stopped, or null. */
    public static MinecraftServer current() {
        return current;
    }

    /** Makes this the current server, points Minecraft.getInstance().level at the client level and loads the data packs. */
    public void start() {
        current = this;
        Minecraft.getInstance().level = clientLevel;
        reloadResources();
    }

    /** Clears current and the client's level and player if this is the current server. */
    public void stop() {
        if (current != this) return;
        current = null;
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
    }

    /** Adds a server player (and its LocalPlayer copy, which becomes Minecraft.getInstance().player). */
    public ServerPlayer addPlayer(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        player.setPermissionLevel(permissionLevel);
        overworld.addFreshEntity(player);
        Minecraft.getInstance().player = (LocalPlayer) clientLevel.getEntity(player.getId());
        return player;
    }

    /** One tick: server entities, then their client copies take the synced state, then client entities. */
    public void tick() {
        overworld.tickEntities();
        for (Entity entity : overworld.getAllEntities()) {
            Entity copy = clientLevel.getEntity(entity.getId());
            if (copy != null && copy != entity) copy.syncFrom(entity);
        }
        clientLevel.tickEntities();
    }

    /**
     * Rereads the packs, collects listeners through AddReloadListenerEvent and runs them: they
     * prepare on the background executor and apply on this thread. Returns when all are done.
     */
    public void reloadResources() {
        resourceManager = new MultiPackResourceManager(packs);
        List<PreparableReloadListener> listeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        LinkedBlockingQueue<Runnable> gameTasks = new LinkedBlockingQueue<>();
        Executor game = gameTasks::add;
        CompletableFuture<Void> prepared = new CompletableFuture<>();
        AtomicInteger waiting = new AtomicInteger();
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                if (waiting.incrementAndGet() == listeners.size()) prepared.complete(null);
                return prepared.thenApply(unused -> value);
            }
        };
        List<CompletableFuture<Void>> running = new ArrayList<>();
        for (PreparableReloadListener listener : listeners) {
            running.add(listener.reload(barrier, resourceManager, Util.backgroundExecutor(), game)
                    .whenComplete((unused, error) -> {
                        if (error != null) prepared.completeExceptionally(error);
                    }));
        }
        CompletableFuture<Void> all = CompletableFuture.allOf(running.toArray(CompletableFuture[]::new));
        try {
            while (!all.isDone() || !gameTasks.isEmpty()) {
                Runnable task = gameTasks.poll(10, TimeUnit.MILLISECONDS);
                if (task != null) task.run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        all.join();
    }

    /**
     * Gives a server entity its client copy: same class built with the client level, same id, NBT copied. Then
     * each other player starts tracking it (PlayerEvent.StartTracking).
     */
    public void track(Entity entity) {
        Entity copy = entity instanceof ServerPlayer player ? new LocalPlayer(clientLevel, player.getName().getString()) : newCopy(entity);
        if (copy == null) return;
        copy.setId(entity.getId());
        copy.load(entity.saveWithoutId(new CompoundTag()));
        clientLevel.addEntity(copy);
        for (ServerPlayer player : getPlayers()) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    private Entity newCopy(Entity entity) {
        for (Constructor<?> constructor : entity.getClass().getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAssignableFrom(ClientLevel.class)) {
                try {
                    return (Entity) constructor.newInstance(clientLevel);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot copy " + entity + " to the client", e);
                }
            }
        }
        return null;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public ClientLevel clientLevel() {
        return clientLevel;
    }

    public List<ServerPlayer> getPlayers() {
        return overworld.players();
    }
}
