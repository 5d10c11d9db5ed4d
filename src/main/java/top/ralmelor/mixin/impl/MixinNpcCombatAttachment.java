/*
 * Hides the attached Epic Fight patch from capability lookups when NpcCombatRuntime.external holds
 * for the entity it wraps: getCapability then returns null, so callers get no patch for that
 * entity.
 */
package top.ralmelor.mixin.impl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.provider.AttachmentEntityPatchProvider;

@Mixin(value = AttachmentEntityPatchProvider.class, remap = false)
public class MixinNpcCombatAttachment {
    @Shadow private EntityPatch<?> entitypatch;

    @Inject(method = "getCapability", at = @At("HEAD"), cancellable = true)
    private void cnpcef$externalControl(CallbackInfoReturnable<EntityPatch<?>> cir) {
        // Checking for null first avoids calling getOriginal on a provider that holds no patch; in
        // that case, and for non-external entities, the original getCapability runs.
        if (this.entitypatch != null && NpcCombatRuntime.external(this.entitypatch.getOriginal())) cir.setReturnValue(null);
    }
}
