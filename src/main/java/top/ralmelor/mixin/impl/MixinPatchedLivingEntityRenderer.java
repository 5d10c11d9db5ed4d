package top.ralmelor.mixin.impl;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.renderer.RenderCustomNpc;
import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// Make the model-layer pass obey the NPC display's `isShowingLayers()` flag:
/// for custom NPCs the loop iterates the layers of the NPC's render entity
/// renderer, or nothing when layers are hidden.
@Mixin(value = PatchedLivingEntityRenderer.class, remap = false)
public class MixinPatchedLivingEntityRenderer {

    /**
     * The handler receives renderLayer's own arguments after the list, so its parameters must keep
     * matching renderLayer's signature. require = 1 makes a missing call site fail at load time.
     */
    @Redirect(
            method = "renderLayer",
            at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;", ordinal = 0),
            // ordinal is positional, not semantic: it targets the first
            // List.iterator() call in renderLayer.
            require = 1
    )
    private Iterator<?> cnpcef$modelLayers(List<?> layers, LivingEntityRenderer renderer, LivingEntityPatch entitypatch,
                                           LivingEntity entity, OpenMatrix4f[] poses, MultiBufferSource buffer,
                                           PoseStack poseStack, int packedLight, float partialTicks) {
        // All three checks must hold, including the renderer from cnpcef$getRenderEntity being a
        // RenderCustomNpc. Otherwise the original list is iterated.
        if (entity instanceof EntityCustomNpc npc && renderer instanceof RenderCustomNpc
                && ((IRenderCustomNpc) renderer).cnpcef$getRenderEntity() instanceof RenderCustomNpc modelRenderer) {
            // For these NPCs the passed-in layers list is ignored. Hidden layers give an empty
            // iterator, so the loop body never runs.
            return npc.display.isShowingLayers()
                    ? modelRenderer.npclayers.iterator()
                    : Collections.emptyIterator();
        }
        return layers.iterator();
    }
}
