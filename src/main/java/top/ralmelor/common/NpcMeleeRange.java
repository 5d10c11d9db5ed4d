/*
 * Gate that decides whether an NPC's Epic Fight mob patch may pick a given attack motion. Only
 * motions that isOrdinaryMelee accepts are checked against the NPC's melee range. Other patches,
 * non-NPC entities and other motions are always allowed. An ordinary melee motion is refused when
 * there is no target or no melee stats.
 */
package top.ralmelor.common;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.entity.EntityNPCInterface;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.MoveCoordFunctions;
import yesman.epicfight.api.animation.types.AirSlashAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.RangedAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public final class NpcMeleeRange {
    private NpcMeleeRange() {}

    public static boolean canSelect(MobPatch<?> patch,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> motion) {
        if (patch == null
                || !(patch.getOriginal() instanceof EntityNPCInterface npc)) {
            return true;
        }
        if (!isOrdinaryMelee(motion.get())) return true;

        LivingEntity target = patch.getTarget();
        if (target == null || npc.stats == null
                || npc.stats.melee == null) {
            return false;
        }
        // This is the squared distance from the NPC to the target's feet point: its x, the bottom
        // of its bounding box, and its z.
        double distance = npc.distanceToSqr(
                target.getX(), target.getBoundingBox().minY,
                target.getZ());
        return distance <= rangeSqr(npc.stats.melee.getRange(),
                npc.getBbWidth(), target.getBbWidth());
    }

    static double rangeSqr(int melee, float npcWidth,
            float targetWidth) {
        // The result is the larger of the squared melee range and the squared doubled NPC width,
        // plus the target width added once, unsquared. For example, range 2 with both widths 0.6
        // gives max(4.6, 2.04) = 4.6, a reach of about 2.14 blocks.
        return Math.max(melee * melee + targetWidth,
                (npcWidth * 2.0F) * (npcWidth * 2.0F)
                        + targetWidth);
    }

    // A plain stationary melee swing that traces the target with default coordinate handling
    static boolean isOrdinaryMelee(StaticAnimation motion) {
        // Every test must pass. The motion must be a plain AttackAnimation, not a dash, ranged or
        // air-slash one. It must stop movement and have no vertical movement, no fixed move
        // distance and no COORD. Its begin, tick and get coordinate functions and its destination
        // and yaw providers must be exactly these default functions, compared by reference. A
        // missing property becomes null and fails those comparisons.
        return motion instanceof AttackAnimation
                && !(motion instanceof DashAttackAnimation)
                && !(motion instanceof RangedAttackAnimation)
                && !(motion instanceof AirSlashAnimation)
                && motion.getProperty(AnimationProperty
                        .ActionAnimationProperty.STOP_MOVEMENT)
                .orElse(false)
                && !motion.getProperty(AnimationProperty
                        .ActionAnimationProperty.MOVE_VERTICAL)
                .orElse(false)
                && !motion.getProperty(AnimationProperty
                        .AttackAnimationProperty.FIXED_MOVE_DISTANCE)
                .orElse(false)
                && motion.getProperty(AnimationProperty
                        .ActionAnimationProperty.COORD)
                .isEmpty()
                && motion.getProperty(AnimationProperty
                .ActionAnimationProperty.COORD_SET_BEGIN)
                .orElse(null)
                == MoveCoordFunctions.TRACE_TARGET_DISTANCE
                && motion.getProperty(AnimationProperty
                .ActionAnimationProperty.COORD_SET_TICK)
                .orElse(null)
                == MoveCoordFunctions.TRACE_TARGET_DISTANCE
                && motion.getProperty(AnimationProperty
                .ActionAnimationProperty.COORD_GET)
                .orElse(null)
                == MoveCoordFunctions.MODEL_COORD
                && motion.getProperty(AnimationProperty
                .ActionAnimationProperty.DEST_LOCATION_PROVIDER)
                .orElse(null)
                == MoveCoordFunctions.ATTACK_TARGET_LOCATION
                && motion.getProperty(AnimationProperty
                .ActionAnimationProperty.ENTITY_YROT_PROVIDER)
                .orElse(null)
                == MoveCoordFunctions.MOB_ATTACK_TARGET_LOOK;
    }
}
