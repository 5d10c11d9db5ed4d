// Stand-in for Epic Fight's PatchedLivingEntityRenderer: draws a patched entity posed by its armature (no GL here).
package yesman.epicfight.client.renderer.patched.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PatchedLivingEntityRenderer {
    /** Poses the armature for the frame, then runs the layer pass over it. */
    public void render(LivingEntity entity, LivingEntityPatch<?> entitypatch, LivingEntityRenderer<?, ?> renderer,
                       MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        OpenMatrix4f[] poses = entitypatch.getArmature().getPoseAsTransformMatrix(entitypatch.getAnimator().getPose(partialTicks), false);
        renderLayer(renderer, entitypatch, entity, poses, buffer, poseStack, packedLight, partialTicks);
    }

    /** Runs each of the vanilla renderer's layers over the posed entity. */
    protected void renderLayer(LivingEntityRenderer renderer, LivingEntityPatch entitypatch, LivingEntity entity, OpenMatrix4f[] poses,
                               MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        List<RenderLayer> layers = layersOf(renderer);
        for (Object layer : layers) {
            if (layer instanceof RenderLayer renderLayer) {
                renderLayer.render(poseStack, buffer, packedLight, entity, 0, 0, partialTicks, entity.tickCount + partialTicks, 0, 0);
            }
        }
    }

    /** The renderer's own (protected) layer list. */
    private static List<RenderLayer> layersOf(LivingEntityRenderer renderer) {
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("layers");
            field.setAccessible(true);
            return (List<RenderLayer>) field.get(renderer);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
