// Stand-in for Epic Fight's MoveCoordFunctions: the built-in root-motion helpers of action animations.
package yesman.epicfight.api.animation.property;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class MoveCoordFunctions {
    /** Sets up how far the action moves the entity. */
    public interface MoveCoordSetter { void set(DynamicAnimation animation, LivingEntityPatch<?> patch); }
    /** Reads the movement of the action at a time. */
    public interface MoveCoordGetter { float get(DynamicAnimation animation, LivingEntityPatch<?> patch, float time); }
    public interface DestLocationProvider { LivingEntity get(LivingEntityPatch<?> patch); }
    public interface YRotProvider { float get(LivingEntityPatch<?> patch); }

    /** Moves no further than the target's distance (nothing to set up here: no root motion). */
    public static final MoveCoordSetter TRACE_TARGET_DISTANCE = (animation, patch) -> { };
    /** The model's own root motion (none here). */
    public static final MoveCoordGetter MODEL_COORD = (animation, patch, time) -> 0.0F;
    public static final DestLocationProvider ATTACK_TARGET_LOCATION = LivingEntityPatch::getTarget;
    /** Yaw toward the attack target (the current yaw without one). */
    public static final YRotProvider MOB_ATTACK_TARGET_LOOK = patch -> {
        LivingEntity target = patch.getTarget();
        if (target == null) return patch.getOriginal().getYRot();
        double dx = target.getX() - patch.getOriginal().getX(), dz = target.getZ() - patch.getOriginal().getZ();
        return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
    };

    private MoveCoordFunctions() {
    }
}
