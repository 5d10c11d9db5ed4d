// Stand-in for Epic Fight's EpicFightAttachmentTypes: the data attachments Epic Fight puts on entities.
package yesman.epicfight.registry.entries;

import net.neoforged.neoforge.attachment.AttachmentType;

import yesman.epicfight.world.capabilities.provider.AttachmentEntityPatchProvider;

public final class EpicFightAttachmentTypes {
    public static final AttachmentType<AttachmentEntityPatchProvider> ENTITY_PATCH =
            AttachmentType.builder(holder -> new AttachmentEntityPatchProvider(holder)).build();

    private EpicFightAttachmentTypes() {
    }
}
