/*
 * Widens what an Epic Fight guard can block: the blockability check inside guard is redirected so
 * that sources NpcProjectileGuard recognises as NPC projectiles also count as blockable.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.ralmelor.common.NpcProjectileGuard;

import yesman.epicfight.skill.guard.GuardSkill;

@Mixin(value = GuardSkill.class, remap = false)
public class MixinGuardSkill {
    @Redirect(
            method = "guard",
            at = @At(value = "INVOKE", target = "Lyesman/epicfight/skill/guard/GuardSkill;isBlockableSource(Lnet/minecraft/world/damagesource/DamageSource;Z)Z"),
            require = 1)
    private boolean cnpcef$allowNpcProjectile(GuardSkill self, DamageSource source, boolean advanced) {
        // The native check still runs through the IGuardSkillBlockable accessor and its result is
        // only ORed with the NPC-projectile test; require = 1 makes applying the mixin fail if the
        // call site is missing.
        return ((IGuardSkillBlockable) self).cnpcef$isBlockableSource(source, advanced)
                || NpcProjectileGuard.isNpcProjectile(source);
    }
}
