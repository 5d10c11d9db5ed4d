/*
 * Mixin accessor that sets the nextAnimation field of an Epic Fight client Layer directly,
 * replacing whatever animation the layer currently holds there.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;

@Mixin(value = Layer.class, remap = false)
public interface ILayerAnimationQueue {
    @Accessor("nextAnimation")
    void cnpcef$setNextAnimation(AssetAccessor<? extends StaticAnimation> animation);
}
