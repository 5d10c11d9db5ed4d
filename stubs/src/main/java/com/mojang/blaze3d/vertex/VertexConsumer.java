// Stand-in for Mojang's VertexConsumer: takes vertices and drops them (nothing is drawn here).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Matrix pose, float x, float y, float z) {
        return addVertex(pose.transformX(x, y), pose.transformY(x, y), z);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) { return this; }

    default VertexConsumer setNormal(float x, float y, float z) { return this; }
}
