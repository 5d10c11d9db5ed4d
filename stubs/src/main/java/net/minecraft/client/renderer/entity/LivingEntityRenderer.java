// Stand-in for Minecraft's LivingEntityRenderer: a model and its layers (no drawing here).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    /**
     * The model and shadow radius are dropped here, while Minecraft's renderer keeps both.
     */
    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }
}
