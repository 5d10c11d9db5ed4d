// Stand-in for Epic Fight's RenderItemBase: draws a held item at its hand joint (no drawing here).
package yesman.epicfight.client.renderer.patched.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class RenderItemBase {
    private static final Set<String> BLADES = Set.of("greatsword", "longsword", "sword", "dagger", "spear", "axe");
    private final CapabilityItem item;

    public RenderItemBase(CapabilityItem item) {
        this.item = item;
    }

    public void renderItemInHand(ItemStack stack, LivingEntityPatch<?> entitypatch, InteractionHand hand, OpenMatrix4f[] poses,
                                 MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
    }

    /** A blade's trail reaches its tip (times and joint come from the animation); other items have none. */
    public TrailInfo trailInfo() {
        if (!BLADES.contains(item.getWeaponCategory())) return null;
        return new TrailInfo(null, Float.NaN, Float.NaN, new Vec3(0, 0, -item.getWeaponCollider().getReach()), null);
    }
}
