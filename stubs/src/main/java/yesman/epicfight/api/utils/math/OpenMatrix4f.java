// Stand-in for Epic Fight's OpenMatrix4f: a column-major 4x4 matrix (mCR: column C, row R).
package yesman.epicfight.api.utils.math;

/**
 * Holds all sixteen entries as public fields and forms every product through mul; translate and
 * rotate multiply a fresh matrix onto the right of this one in place. This stub picks the rotation
 * axis by index 0, 1 or 2, unlike Epic Fight, which takes the axis as a vector.
 */
public class OpenMatrix4f {
    public float m00 = 1, m01, m02, m03, m10, m11 = 1, m12, m13, m20, m21, m22 = 1, m23, m30, m31, m32, m33 = 1;

    private float[] values() {
        return new float[] {m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33};
    }

    private OpenMatrix4f load(float[] a) {
        m00 = a[0]; m01 = a[1]; m02 = a[2]; m03 = a[3]; m10 = a[4]; m11 = a[5]; m12 = a[6]; m13 = a[7];
        m20 = a[8]; m21 = a[9]; m22 = a[10]; m23 = a[11]; m30 = a[12]; m31 = a[13]; m32 = a[14]; m33 = a[15];
        return this;
    }

    /** left x right, written into dest (a new matrix when dest is null). */
    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        float[] l = left.values(), r = right.values(), out = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) out[c * 4 + row] += l[k * 4 + row] * r[c * 4 + k];
            }
        }
        return (dest == null ? new OpenMatrix4f() : dest).load(out);
    }

    public OpenMatrix4f translate(float x, float y, float z) {
        OpenMatrix4f t = new OpenMatrix4f();
        t.m30 = x;
        t.m31 = y;
        t.m32 = z;
        return mul(this, t, this);
    }

    /** Rotates about the x (axis 0), y (1) or z (2) axis by radians. */
    public OpenMatrix4f rotate(float radians, int axis) {
        if (radians == 0) return this;
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
        OpenMatrix4f r = new OpenMatrix4f();
        if (axis == 0) { r.m11 = c; r.m12 = s; r.m21 = -s; r.m22 = c; }
        else if (axis == 1) { r.m00 = c; r.m02 = -s; r.m20 = s; r.m22 = c; }
        else { r.m00 = c; r.m01 = s; r.m10 = -s; r.m11 = c; }
        return mul(this, r, this);
    }

    public static Vec4f transform(OpenMatrix4f m, Vec4f v, Vec4f dest) {
        Vec4f out = dest == null ? new Vec4f() : dest;
        float x = v.x, y = v.y, z = v.z, w = v.w;
        out.x = m.m00 * x + m.m10 * y + m.m20 * z + m.m30 * w;
        out.y = m.m01 * x + m.m11 * y + m.m21 * z + m.m31 * w;
        out.z = m.m02 * x + m.m12 * y + m.m22 * z + m.m32 * w;
        out.w = m.m03 * x + m.m13 * y + m.m23 * z + m.m33 * w;
        return out;
    }
}
