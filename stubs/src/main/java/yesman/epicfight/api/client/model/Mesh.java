// Stand-in for Epic Fight's Mesh: a skinned model; drawing fills the buffer with posed joint triangles.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public abstract class Mesh {
    public enum DrawingFunction {
        POSITION_COLOR_NORMAL
    }

    /** Makes a mesh from its vertex arrays, its parts and the mesh it derives from. */
    @FunctionalInterface
    public interface MeshConstructor<M extends Mesh> {
        M invoke(Map<String, float[]> arrays, Map<String, int[]> parts, Mesh parent, Map<String, String> renderProperties);
    }

    /** Would upload the vertex buffers (there is no GL here). */
    public void initialize() {
    }

    /** Adds one small triangle at every posed joint (no vertex data is loaded here). */
    public void drawPosed(PoseStack poseStack, VertexConsumer buffer, DrawingFunction drawingFunction, int packedLight,
                          float r, float g, float b, float a, int overlay, Armature armature, OpenMatrix4f[] poses) {
        for (OpenMatrix4f pose : poses) {
            if (pose == null) continue;
            float[][] corners = {{-0.05F, 0}, {0.05F, 0}, {0, 0.1F}};
            for (float[] corner : corners) {
                buffer.addVertex(poseStack.last().pose(), pose.m30 + corner[0], pose.m31 + corner[1], pose.m32)
                        .setColor(r, g, b, a).setNormal(0, 0, 1);
            }
        }
    }
}
