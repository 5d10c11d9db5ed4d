// Stand-in for Epic Fight's EpicFightCapabilities: patch and item capability lookups.
package yesman.epicfight.world.capabilities;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.registry.entries.EpicFightAttachmentTypes;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    private EpicFightCapabilities() {
    }

    /** The entity's patch (made on first use through its ENTITY_PATCH attachment) if it is of the type, else null. */
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) return null;
        EntityPatch<?> patch = entity.getData(EpicFightAttachmentTypes.ENTITY_PATCH).getCapability();
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static <T extends EntityPatch<?>> Optional<T> getUnparameterizedEntityPatch(Entity entity, Class<T> type) {
        return Optional.ofNullable(getEntityPatch(entity, type));
    }

    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        return CapabilityItem.of(stack);
    }
}
