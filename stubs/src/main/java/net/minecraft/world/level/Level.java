// Stand-in for Minecraft's Level: the members this mod calls (entities by id, ticking).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    /**
     * Always RegistryAccess.EMPTY in this stub, unlike Minecraft's Level, which returns the game's
     * registries.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** Adds the entity under its current id, unless an EntityJoinLevelEvent listener cancels. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.getId()) == entity) {
            entities.remove(entity.getId());
            entity.onRemovedFromLevel();
        }
    }

    /** One game tick: each entity not removed gets tickCount++ and tick(), wrapped in EntityTickEvent.Pre/Post. */
    public void tickEntities() {
        // Each entity is ticked directly by this loop; Minecraft's server ticks a passenger only
        // through its vehicle.
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved()) continue;
            entity.tickCount++;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }
}
