// Stand-in for Epic Fight's Joint: a named bone with its bind offset from its parent.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.List;

public class Joint {
    private final String name;
    private final int id;
    private final float x, y, z;
    private final List<Joint> subJoints = new ArrayList<>();

    public Joint(String name, int id, float x, float y, float z) {
        this.name = name;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** Bind offset from the parent joint. */
    public JointTransform getLocalTransform() {
        return new JointTransform(x, y, z, 0, 0, 0);
    }

    public Joint addSubJoint(Joint joint) {
        subJoints.add(joint);
        return joint;
    }

    public List<Joint> getSubJoints() {
        return subJoints;
    }

    /** This joint and every joint below it, depth first. */
    public List<Joint> getAllJoints() {
        List<Joint> all = new ArrayList<>();
        all.add(this);
        subJoints.forEach(joint -> all.addAll(joint.getAllJoints()));
        return all;
    }
}
