package top.ralmelor.mixin.impl;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.common.NpcCombatRuntime;
import top.ralmelor.common.NpcCombatState;
import top.ralmelor.common.NpcDeathRecovery;

@Mixin(EntityNPCInterface.class)
public class MixinNpcCombatState implements NpcCombatState.Holder {
    @Unique private NpcCombatState cnpcef$combatState = new NpcCombatState();
    /**
     * Created on the first server tick. On the client it stays null; MixinNpcCorpsePose does the
     * client side.
     */
    @Unique private NpcDeathRecovery cnpcef$deathRecovery;

    @Override
    public NpcCombatState cnpcef$combatState() {
        return cnpcef$combatState;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void cnpcef$beforeServerTick(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        if (npc.level().isClientSide()) return;
        if (cnpcef$deathRecovery == null) cnpcef$deathRecovery = new NpcDeathRecovery();
        cnpcef$deathRecovery.beforeTick(npc);
    }

    /**
     * After the death recovery, any change of status this tick (death, revival, a new model or
     * patch) is sent to the tracking clients; sync sends nothing when the status is unchanged.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void cnpcef$afterServerTick(CallbackInfo ci) {
        if (cnpcef$deathRecovery == null) return;
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        cnpcef$deathRecovery.afterTick(npc);
        NpcCombatRuntime.sync(npc);
    }
}
