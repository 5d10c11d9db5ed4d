// Stand-in for Mojang's PoseStack: a stack of 4x4 transforms (translate and scale).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix()));
    }

    public void pushPose() { stack.push(new Pose(last().pose.copy())); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) {
        float[] m = last().pose.m;
        for (int row = 0; row < 4; row++) m[row * 4 + 3] += m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z;
    }

    /**
     * Scales only the position matrix; Minecraft's Pose also keeps a normal matrix that scale
     * adjusts, and this stub has none.
     */
    public void scale(float x, float y, float z) {
        float[] m = last().pose.m;
        for (int row = 0; row < 4; row++) { m[row * 4] *= x; m[row * 4 + 1] *= y; m[row * 4 + 2] *= z; }
    }

    /** One entry of the stack. */
    public static final class Pose {
        private final Matrix pose;

        Pose(Matrix pose) { this.pose = pose; }

        public Matrix pose() { return pose; }
    }

    /** A row-major 4x4 matrix; {@code m[row * 4 + column]}. */
    public static final class Matrix {
        public final float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

        public Matrix copy() {
            Matrix copy = new Matrix();
            System.arraycopy(m, 0, copy.m, 0, 16);
            return copy;
        }

        public float transformX(float x, float y) { return m[0] * x + m[1] * y + m[3]; }

        public float transformY(float x, float y) { return m[4] * x + m[5] * y + m[7]; }
    }
}
