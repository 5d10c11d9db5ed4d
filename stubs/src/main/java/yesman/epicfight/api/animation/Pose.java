// Stand-in for Epic Fight's Pose: joint transforms by joint name (missing joints stay in bind pose).
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

public class Pose {
    private final Map<String, JointTransform> joints = new HashMap<>();

    public Map<String, JointTransform> getJointTransformData() {
        return joints;
    }

    public JointTransform getOrDefaultTransform(String joint) {
        return joints.getOrDefault(joint, JointTransform.EMPTY);
    }

    public void putJointData(String joint, JointTransform transform) {
        joints.put(joint, transform);
    }

    /** Joints of b overwrite those of a. */
    public static Pose overlay(Pose a, Pose b) {
        Pose pose = new Pose();
        pose.joints.putAll(a.joints);
        pose.joints.putAll(b.joints);
        return pose;
    }
}
