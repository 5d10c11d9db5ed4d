package top.ralmelor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.provider.AttachmentEntityPatchProvider;

@Mixin(AttachmentEntityPatchProvider.class)
public interface IAttachmentEntityPatchProvider {
    /**
     * Mixin generates this setter to write the target's entitypatch field. remap = true means the
     * field name goes through the game's mappings, so it must match the mapped name.
     */
    @Accessor(value = "entitypatch", remap = true)
    void cnpcef$setEntityPatch(EntityPatch<?> entityPatch);

    /**
     * Reads the same field directly, so an externally controlled NPC's hidden patch is still seen.
     */
    @Accessor(value = "entitypatch", remap = true)
    EntityPatch<?> cnpcef$getEntityPatch();
}
