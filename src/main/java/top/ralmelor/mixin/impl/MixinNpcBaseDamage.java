/*
 * Adjusts Epic Fight's vanilla damage hooks for damage that NpcCombatRuntime.externalDamage flags,
 * and for sources that use melee strength. For external damage, onCalculateDamagePre sees a null
 * Epic Fight source and a null attacker patch, and onCalculateDamagePost and onDamageIncomes get
 * an empty attacker Optional. For melee-strength sources, the attacker patch's base-damage
 * modifier is skipped.
 */
package top.ralmelor.mixin.impl;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.ralmelor.common.NpcCombatRuntime;
import top.ralmelor.common.NpcDamageModel;

import yesman.epicfight.api.event.impl.VanillaEntityEventHooks;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mixin(value = VanillaEntityEventHooks.class, remap = false)
public class MixinNpcBaseDamage {
    /**
     * Replaces the first Epic Fight damage source local at the point where it is stored; for
     * external damage the rest of onCalculateDamagePre sees null, and other damage keeps the
     * original value.
     */
    @ModifyVariable(method = "onCalculateDamagePre", at = @At("STORE"), ordinal = 0, require = 1)
    private static EpicFightDamageSource cnpcef$externalSourceModifiers(
            EpicFightDamageSource efSource, LivingEntity target, DamageSource source, float amount, Consumer<Float> applier) {
        return NpcCombatRuntime.externalDamage(source) ? null : efSource;
    }

    /**
     * Only the second getEntityPatch call in onCalculateDamagePre (ordinal = 1) is redirected; for
     * external damage it yields null instead of a patch, and require = 1 makes mixin application
     * fail if that call is missing.
     */
    @Redirect(method = "onCalculateDamagePre", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/EpicFightCapabilities;getEntityPatch(Lnet/minecraft/world/entity/Entity;Ljava/lang/Class;)Lyesman/epicfight/world/capabilities/entitypatch/EntityPatch;", ordinal = 1), require = 1)
    private static <T extends EntityPatch<?>> T cnpcef$externalAttacker(Entity attacker, Class<T> type, LivingEntity target, DamageSource source, float amount, Consumer<Float> applier) {
        return NpcCombatRuntime.externalDamage(source) ? null : EpicFightCapabilities.getEntityPatch(attacker, type);
    }

    /**
     * The same suppression for the two later hooks, which look the attacker up through
     * getUnparameterizedEntityPatch: external damage yields Optional.empty(), and all other damage
     * uses the real lookup.
     */
    @Redirect(method = {"onCalculateDamagePost", "onDamageIncomes"}, at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/EpicFightCapabilities;getUnparameterizedEntityPatch(Lnet/minecraft/world/entity/Entity;Ljava/lang/Class;)Ljava/util/Optional;", ordinal = 0), require = 1)
    private static <T extends EntityPatch<?>> Optional<T> cnpcef$externalAttackPost(Entity attacker, Class<T> type, LivingEntity target, DamageSource source, float amount) {
        return NpcCombatRuntime.externalDamage(source) ? Optional.empty() : EpicFightCapabilities.getUnparameterizedEntityPatch(attacker, type);
    }

    @Redirect(method = "onCalculateDamagePre", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;getModifiedBaseDamage(F)F"))
    private static float cnpcef$baseDamage(LivingEntityPatch<?> patch, float damage, LivingEntity target, DamageSource source, float amount, Consumer<Float> applier) {
        // For a melee-strength source the damage passes through unscaled, so 6.0 stays 6.0; other
        // sources keep the patch's modifier, matching the HEAD hook on
        // EpicFightDamageSource.calculateDamageAgainst.
        return NpcDamageModel.useMeleeStrength(source) ? damage : patch.getModifiedBaseDamage(damage);
    }
}
