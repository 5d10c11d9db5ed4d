/*
 * A Mixin redirect replaces one static broadcast call inside HumanoidMobPatch with a filtered
 * forwarder, passing the packet, entity and extra payloads through unchanged whenever sending is
 * allowed.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;

/// Stop the weapon-motion broadcast in `modifyLivingMotionByCurrentItem` when an
/// NPC's patch runs it on the client; every other case broadcasts as before.
@Mixin(value = HumanoidMobPatch.class, remap = false)
public class MixinNpcWeaponMotions {

    /**
     * The target descriptor has to match the static method's full signature, including the
     * trailing payload array, for the call to be found.
     */
    @Redirect(
            method = "modifyLivingMotionByCurrentItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lyesman/epicfight/network/EpicFightNetworkManager;sendToAllPlayerTrackingThisEntity(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;Lnet/minecraft/world/entity/Entity;[Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V"
            )
    )
    private void cnpcef$serverBroadcast(CustomPacketPayload packet, Entity entity, CustomPacketPayload[] others) {
        // Sending is skipped only when both checks hold: a non-NPC on a client still sends, and so
        // does an NPC on the server.
        if (!(entity instanceof EntityNPCInterface) || !entity.level().isClientSide()) {
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(packet, entity, others);
        }
    }
}
