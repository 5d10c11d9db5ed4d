// Stand-in for Epic Fight's EpicFightSharedConstants: side-dependent factories.
package yesman.epicfight.main;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightSharedConstants {
    private EpicFightSharedConstants() {
    }

    /** A client animator for client-side patches, a server animator otherwise. */
    public static Animator getAnimator(LivingEntityPatch<?> entitypatch) {
        return entitypatch.isLogicalClient() ? new ClientAnimator(entitypatch) : new ServerAnimator(entitypatch);
    }
}
