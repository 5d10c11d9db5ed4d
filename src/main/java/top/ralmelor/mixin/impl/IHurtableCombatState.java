/*
 * Mixin accessor that writes HurtableEntityPatch's cancelKnockback field directly, from outside
 * the patch's own logic.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;

@Mixin(value = HurtableEntityPatch.class, remap = false)
public interface IHurtableCombatState {
    @Accessor("cancelKnockback")
    void cnpcef$setCancelKnockback(boolean cancelKnockback);
}
