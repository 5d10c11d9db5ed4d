/*
 * Empty mixin that makes Epic Fight's custom humanoid mob patch provider implement this interface,
 * so that provider can be recognised by type.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;

import yesman.epicfight.api.data.reloader.MobPatchReloadListener;

@Mixin(value = MobPatchReloadListener.CustomHumanoidMobPatchProvider.class, remap = true)
public interface ICustomHumanoidMobPatchProvider {
}
