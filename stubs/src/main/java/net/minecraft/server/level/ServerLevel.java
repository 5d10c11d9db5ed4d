// Stand-in for Minecraft's ServerLevel: the server's level; every entity added gets a client copy.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Adds the entity and lets the server track it (the client level gets a copy). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        server.track(entity);
        return true;
    }

    /** Removes the entity and its client copy. */
    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        Entity copy = server.clientLevel().getEntity(entity.getId());
        if (copy != null && copy != entity) copy.remove(entity.getRemovalReason() == null ? Entity.RemovalReason.DISCARDED : entity.getRemovalReason());
    }

    @Override
    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
}
