// Stand-in for Epic Fight's RenderEngine: picks Epic Fight's renderers for entities and items.
package yesman.epicfight.client.events.engine;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();
    private final PatchedLivingEntityRenderer livingRenderer = new PatchedLivingEntityRenderer();

    public static RenderEngine getInstance() {
        return INSTANCE;
    }

    public RenderItemBase getItemRenderer(ItemStack stack) {
        // This stub builds a new renderer from the item's capability on every call, whereas Epic
        // Fight looks up the renderer registered for the item.
        return new RenderItemBase(CapabilityItem.of(stack));
    }

    /** Draws the entity with Epic Fight's renderer when its patch overrides rendering; false leaves it to its own renderer. */
    public boolean renderEntityArmatureModel(LivingEntity entity, LivingEntityRenderer<?, ?> renderer, MultiBufferSource buffer,
                                             PoseStack poseStack, int packedLight, float partialTicks) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || !patch.overrideRender()) return false;
        livingRenderer.render(entity, patch, renderer, buffer, poseStack, packedLight, partialTicks);
        return true;
    }
}
