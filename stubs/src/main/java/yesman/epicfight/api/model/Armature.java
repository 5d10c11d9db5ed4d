// Stand-in for Epic Fight's Armature: a joint tree that turns a pose into joint transforms.
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    private final String name;
    private final Map<String, Joint> jointMap;
    public final Joint rootJoint;

    /**
     * The jointNumber argument is ignored in this stub, so getJointNumber counts the joint map
     * instead, whereas Epic Fight's Armature keeps the number it is given.
     */
    public Armature(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap) {
        this.name = name;
        this.rootJoint = rootJoint;
        this.jointMap = jointMap;
    }

    public int getJointNumber() {
        return jointMap.size();
    }

    public boolean hasJoint(String name) {
        return jointMap.containsKey(name);
    }

    public Joint searchJointByName(String name) {
        return jointMap.get(name);
    }

    /** The model-space transform of the joint under the pose. */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        List<Joint> path = new ArrayList<>();
        if (!pathTo(rootJoint, joint, path)) return new OpenMatrix4f();
        OpenMatrix4f result = new OpenMatrix4f();
        for (Joint step : path) {
            OpenMatrix4f.mul(result, step.getLocalTransform().toMatrix(), result);
            OpenMatrix4f.mul(result, pose.getOrDefaultTransform(step.getName()).toMatrix(), result);
        }
        return result;
    }

    private static boolean pathTo(Joint from, Joint target, List<Joint> path) {
        path.add(from);
        if (from == target) return true;
        for (Joint sub : from.getSubJoints()) if (pathTo(sub, target, path)) return true;
        path.remove(path.size() - 1);
        return false;
    }

    /** Every joint's model-space transform, indexed by joint id. */
    public OpenMatrix4f[] getPoseAsTransformMatrix(Pose pose, boolean applyOriginTransforms) {
        // The applyOriginTransforms flag is ignored here, so each entry is the posed model-space
        // transform, whereas Epic Fight's Armature also multiplies in each joint's to-origin
        // transform when the flag is true.
        OpenMatrix4f[] result = new OpenMatrix4f[getJointNumber()];
        fill(rootJoint, new OpenMatrix4f(), pose, result);
        return result;
    }

    private static void fill(Joint joint, OpenMatrix4f parent, Pose pose, OpenMatrix4f[] out) {
        OpenMatrix4f local = OpenMatrix4f.mul(parent, joint.getLocalTransform().toMatrix(), null);
        OpenMatrix4f.mul(local, pose.getOrDefaultTransform(joint.getName()).toMatrix(), local);
        if (joint.getId() < out.length) out[joint.getId()] = local;
        for (Joint sub : joint.getSubJoints()) fill(sub, local, pose, out);
    }

    public Armature deepCopy() {
        Map<String, Joint> joints = new LinkedHashMap<>();
        Joint root = copy(rootJoint, joints);
        return new Armature(name, joints.size(), root, joints);
    }

    private static Joint copy(Joint joint, Map<String, Joint> joints) {
        var local = joint.getLocalTransform();
        Joint copy = new Joint(joint.getName(), joint.getId(), local.x(), local.y(), local.z());
        joints.put(copy.getName(), copy);
        joint.getSubJoints().forEach(sub -> copy.addSubJoint(copy(sub, joints)));
        return copy;
    }
}
