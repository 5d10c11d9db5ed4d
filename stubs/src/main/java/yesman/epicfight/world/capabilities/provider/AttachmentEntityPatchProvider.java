// Stand-in for Epic Fight's AttachmentEntityPatchProvider: the per-entity attachment holding its patch.
package yesman.epicfight.world.capabilities.provider;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public class AttachmentEntityPatchProvider {
    private final Entity entity;
    private EntityPatch<?> entitypatch;

    public AttachmentEntityPatchProvider(IAttachmentHolder holder) {
        this.entity = (Entity) holder;
    }

    /** The cached patch; while there is none, asks the common provider and constructs what it gives. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityPatch<?> getCapability() {
        if (entitypatch == null) {
            entitypatch = CommonEntityPatchProvider.getInstance().getCapability(entity);
            if (entitypatch != null) ((EntityPatch) entitypatch).onConstructed(entity);
        }
        return entitypatch;
    }
}
