// Stand-in for Minecraft's Projectile: an entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;
    private int ownerId;

    protected Projectile(Level level) {
        super(level);
    }

    /** The owner; a copy read from NBT finds it by entity id in its own level. */
    public Entity getOwner() {
        if (owner == null && ownerId != 0 && level() != null) owner = level().getEntity(ownerId);
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? 0 : owner.getId();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwner() != null) tag.putInt("Owner", getOwner().getId());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.getInt("Owner");
        owner = null;
    }
}
