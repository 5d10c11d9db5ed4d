// Stand-in for Epic Fight's Collider: an attack's hit volume, reduced to a reach (drawing is a no-op).
package yesman.epicfight.api.collider;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.model.Armature;

public class Collider {
    private final double reach;

    /** Reach in blocks beyond both entities' half widths. */
    public Collider(double reach) {
        this.reach = reach;
    }

    public double getReach() {
        return reach;
    }

    public RenderType getRenderType() {
        return RenderType.lines();
    }

    /** Would draw the volume at the joint; no geometry is built here. */
    public void drawInternal(PoseStack poseStack, VertexConsumer buffer, Armature armature, Joint joint, Pose pose1, Pose pose2, float partialTicks, int color) {
    }
}
