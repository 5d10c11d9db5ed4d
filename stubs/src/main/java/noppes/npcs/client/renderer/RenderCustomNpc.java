// Stand-in for CustomNPCs' RenderCustomNpc: the NPC renderer with the NPC's own layers (no drawing here).
package noppes.npcs.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityCustomNpc;

public class RenderCustomNpc extends LivingEntityRenderer<EntityCustomNpc, EntityModel<EntityCustomNpc>> {
    /** The NPC's own layers (armour, held items...), drawn when the display shows layers. */
    public final List<RenderLayer<EntityCustomNpc, EntityModel<EntityCustomNpc>>> npclayers = new ArrayList<>();
    /** The renderer the NPC's model is drawn with: this one, or another entity's for a borrowed model. */
    private LivingEntityRenderer<?, ?> renderEntity = this;

    public RenderCustomNpc(EntityRendererProvider.Context context, EntityModel<EntityCustomNpc> model) {
        super(context, model, 0.5F);
    }

    public void setRenderEntity(LivingEntityRenderer<?, ?> renderer) {
        renderEntity = renderer == null ? this : renderer;
    }

    @Override
    public ResourceLocation getTextureLocation(EntityCustomNpc npc) {
        return npc.textureLocation;
    }
}
