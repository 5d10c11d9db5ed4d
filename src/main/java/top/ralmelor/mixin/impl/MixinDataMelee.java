/*
 * Adds an attack-desire value to CustomNPCs' DataMelee, exposed through IDataMeleeAttackDesire and
 * stored in the same NBT as the rest of the melee data. Loading runs after the original load and
 * routes the stored value through the setter, so it is sanitized. Saving writes the field into the
 * tag that the original save returned.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.data.DataMelee;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.api.IDataMeleeAttackDesire;
import top.ralmelor.common.NpcCombatParameters;

@Mixin(value = DataMelee.class, remap = false)
public class MixinDataMelee implements IDataMeleeAttackDesire {
    /**
     * This starts at the default, and load falls back to that default when the tag lacks the key.
     */
    @Unique
    private float cnpcef$attackDesire = NpcCombatParameters.DEFAULT_DESIRE;

    @Override
    public float cnpcef$getAttackDesire() {
        return cnpcef$attackDesire;
    }

    @Override
    public void cnpcef$setAttackDesire(float desire) {
        // Every value, whether set directly or loaded, passes through sanitizeDesire, so the field
        // only holds sanitized values.
        cnpcef$attackDesire = NpcCombatParameters.sanitizeDesire(desire);
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void cnpcef$load(CompoundTag nbt, CallbackInfo ci) {
        cnpcef$setAttackDesire(NpcCombatParameters.read(nbt, NpcCombatParameters.DESIRE_KEY, NpcCombatParameters.DEFAULT_DESIRE));
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void cnpcef$save(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        // The value is written into the tag that save returns, not into the nbt argument.
        cir.getReturnValue().putFloat(NpcCombatParameters.DESIRE_KEY, cnpcef$attackDesire);
    }
}
