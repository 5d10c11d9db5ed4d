package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

/**
 * Invoker into Epic Fight's MobPatch. Remap is off because the names are not vanilla.
 */
@Mixin(value = MobPatch.class, remap = false)
public interface IMobCombatAI {
    /** Runs the Epic Fight mob patch's own combat-AI initialiser. */
    @Invoker("initAI")
    void cnpcef$initAI();
}
