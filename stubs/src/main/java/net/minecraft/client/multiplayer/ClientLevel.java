// Stand-in for Minecraft's ClientLevel: the client's level, holding copies of server entities.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    /** Adds an entity that already has its (server) id. */
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }
}
