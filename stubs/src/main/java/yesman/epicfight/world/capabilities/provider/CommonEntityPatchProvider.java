// Stand-in for Epic Fight's CommonEntityPatchProvider: picks the patch for an entity.
package yesman.epicfight.world.capabilities.provider;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CommonEntityPatchProvider {
    private static final CommonEntityPatchProvider INSTANCE = new CommonEntityPatchProvider();

    public static CommonEntityPatchProvider getInstance() {
        return INSTANCE;
    }

    /** A new patch for the entity: players get a player patch; no other entity type has one here. */
    public EntityPatch<?> getCapability(Entity entity) {
        return entity instanceof Player ? new PlayerPatch<>() : null;
    }
}
