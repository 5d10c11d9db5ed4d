// Stand-in for Epic Fight's JointTransform: one joint's offset and rotation in a pose.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** Translation in blocks and rotation in radians about x, y and z. */
public record JointTransform(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final JointTransform EMPTY = new JointTransform(0, 0, 0, 0, 0, 0);

    public static JointTransform rotation(float xRot, float yRot, float zRot) {
        return new JointTransform(0, 0, 0, xRot, yRot, zRot);
    }

    public static JointTransform interpolate(JointTransform a, JointTransform b, float t) {
        return new JointTransform(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t,
                a.xRot + (b.xRot - a.xRot) * t, a.yRot + (b.yRot - a.yRot) * t, a.zRot + (b.zRot - a.zRot) * t);
    }

    public OpenMatrix4f toMatrix() {
        return new OpenMatrix4f().translate(x, y, z).rotate(zRot, 2).rotate(yRot, 1).rotate(xRot, 0);
    }
}
