/*
 * Gives each client-side NPC a lazily created NpcCorpsePose and calls its beforeTick at the head
 * of every tick and its afterTick at the tail.
 */
package top.ralmelor.mixin.impl;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.client.NpcCorpsePose;

@Mixin(EntityNPCInterface.class)
public class MixinNpcCorpsePose {
    @Unique private NpcCorpsePose cnpcef$corpsePose;

    @Inject(method = "tick", at = @At("HEAD"))
    private void cnpcef$beforeTick(CallbackInfo ci) {
        EntityNPCInterface npc = (EntityNPCInterface) (Object) this;
        // Server ticks return before creating the pose, so one exists only on the client, created
        // at the NPC's first client tick.
        if (!npc.level().isClientSide()) return;
        if (cnpcef$corpsePose == null) cnpcef$corpsePose = new NpcCorpsePose();
        cnpcef$corpsePose.beforeTick(npc);
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void cnpcef$afterTick(CallbackInfo ci) {
        // The null check also serves as the side check: only a client tick's head creates the
        // pose, so afterTick is never called on the server.
        if (cnpcef$corpsePose != null) cnpcef$corpsePose.afterTick((EntityNPCInterface) (Object) this);
    }
}
