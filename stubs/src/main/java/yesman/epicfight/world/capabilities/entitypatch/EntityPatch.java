// Stand-in for Epic Fight's EntityPatch: the Epic Fight side of one entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected T original;

    /** Called once by the entity's patch provider right after the patch is made. */
    public void onConstructed(T entity) {
        this.original = entity;
    }

    /** Called when the entity joins a level. */
    public void onJoinWorld(T entity) {
    }

    public T getOriginal() {
        return original;
    }

    public boolean isLogicalClient() {
        return original == null || original.level() == null || original.level().isClientSide();
    }
}
