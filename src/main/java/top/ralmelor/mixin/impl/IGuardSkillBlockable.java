/*
 * Mixin invoker that lets code outside GuardSkill call its isBlockableSource check, passing a
 * damage source and the advanced flag, and get its boolean result.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import yesman.epicfight.skill.guard.GuardSkill;

@Mixin(value = GuardSkill.class, remap = false)
public interface IGuardSkillBlockable {
    @Invoker("isBlockableSource")
    boolean cnpcef$isBlockableSource(DamageSource damageSource, boolean advanced);
}
