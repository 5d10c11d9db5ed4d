// Stand-in for Epic Fight's AnimationClip: per-joint keyframes sampled into poses.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AnimationClip {
    private final Map<String, TreeMap<Float, JointTransform>> keyframes = new LinkedHashMap<>();

    public AnimationClip addKey(String joint, float time, JointTransform transform) {
        keyframes.computeIfAbsent(joint, key -> new TreeMap<>()).put(time, transform);
        return this;
    }

    /** Each joint interpolated between the keyframes around the time (held before the first and after the last). */
    public Pose getPoseInTime(float time) {
        Pose pose = new Pose();
        keyframes.forEach((joint, keys) -> {
            var before = keys.floorEntry(time);
            var after = keys.ceilingEntry(time);
            if (before == null) before = after;
            if (after == null) after = before;
            float span = after.getKey() - before.getKey();
            float t = span <= 0 ? 0 : (time - before.getKey()) / span;
            pose.putJointData(joint, JointTransform.interpolate(before.getValue(), after.getValue(), t));
        });
        return pose;
    }
}
