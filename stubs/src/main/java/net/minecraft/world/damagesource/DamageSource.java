// Stand-in for Minecraft's DamageSource: the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    /** The damage type's key (Epic Fight's damage source copies it). */
    public ResourceKey<DamageType> typeKey() {
        return type;
    }

    /** The entity credited with the damage (a projectile's owner). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that hit (the projectile itself). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(TagKey<DamageType> tag) {
        return DamageTypeTags.contains(tag, type);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.location() + ")";
    }
}
