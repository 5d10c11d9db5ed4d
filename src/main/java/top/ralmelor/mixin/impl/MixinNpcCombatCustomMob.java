/*
 * Before an Epic Fight custom mob patch sets up its AI, NPC entities have their combat goals
 * removed through NpcCombatRuntime, and the AI setup is cancelled when blockAI holds.
 */
package top.ralmelor.mixin.impl;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.world.capabilities.entitypatch.CustomMobPatch;

@Mixin(value = CustomMobPatch.class, remap = false)
public class MixinNpcCombatCustomMob {
    @Inject(method = "initAI", at = @At("HEAD"), cancellable = true)
    private void cnpcef$gateCombat(CallbackInfo ci) {
        if (((CustomMobPatch<?>) (Object) this).getOriginal() instanceof EntityNPCInterface npc) {
            // Goals are removed on every initAI for an NPC, even when setup then goes ahead;
            // patches of non-NPC mobs run initAI unchanged.
            NpcCombatRuntime.removeCombatGoals(npc);
            if (NpcCombatRuntime.blockAI(npc)) ci.cancel();
        }
    }
}
