/*
 * Mixin accessor interface applied to RenderCustomNpc. The getter returns the field as a raw
 * LivingEntityRenderer, which leaves its generic entity type to the caller.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import noppes.npcs.client.renderer.RenderCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the {@code renderEntity} renderer of {@link RenderCustomNpc}. */
@Mixin(value = RenderCustomNpc.class, remap = false)
public interface IRenderCustomNpc {
    @Accessor("renderEntity")
    LivingEntityRenderer cnpcef$getRenderEntity();
}
