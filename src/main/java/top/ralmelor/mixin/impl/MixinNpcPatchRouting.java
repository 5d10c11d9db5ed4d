package top.ralmelor.mixin.impl;

import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.common.NpcPatchReloadListener;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.provider.CommonEntityPatchProvider;

/// Route NPCs whose display has an Epic Fight model to the NPC-specific patch
/// provider from [NpcPatchReloadListener#providerFor] instead of the default one.
/// The "has an Epic Fight model" precondition is read from the [IDataDisplay]
/// view of the NPC's display.
@Mixin(value = CommonEntityPatchProvider.class, remap = false)
public class MixinNpcPatchRouting {

    /**
     * Runs at HEAD so NPCs with an Epic Fight model never reach the default provider lookup; every
     * other entity falls through to the original body.
     */
    @Inject(method = "getCapability", at = @At("HEAD"), cancellable = true)
    private void cnpcef$route(Entity entity, CallbackInfoReturnable<EntityPatch<?>> cir) {
        // NPCs without a display keep the default provider, since the cast below would otherwise
        // be applied to null.
        if (!(entity instanceof EntityNPCInterface npc) || npc.display == null) return;
        if (((IDataDisplay) npc.display).cnpcef$hasEFModel()) {
            // setReturnValue cancels the original method body.
            cir.setReturnValue(NpcPatchReloadListener.providerFor(entity).get(entity));
        }
    }
}
