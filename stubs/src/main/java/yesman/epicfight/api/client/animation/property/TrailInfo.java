// Stand-in for Epic Fight's TrailInfo: a weapon trail drawn behind a joint during a time window.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/** end is the trail's far point in the joint's space; NaN times mean "not set". */
public record TrailInfo(String joint, float startTime, float endTime, Vec3 end, InteractionHand hand) {
    /** The other trail with this one's joint and end point where this one sets them. */
    public TrailInfo overwrite(TrailInfo other) {
        return new TrailInfo(joint != null ? joint : other.joint, Float.isNaN(startTime) ? other.startTime : startTime,
                Float.isNaN(endTime) ? other.endTime : endTime, end != null ? end : other.end, other.hand);
    }
}
