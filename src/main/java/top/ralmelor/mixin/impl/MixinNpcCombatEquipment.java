/*
 * Redirects both patch lookups in Epic Fight's equipment-change hook so that entities
 * NpcCombatRuntime treats as external still have their equipment handled. Their patch comes from
 * NpcCombatRuntime.rawPatch rather than the capability lookup, which the attachment mixin makes
 * return null for them. Other entities use the normal lookup, and the Optional variant delegates
 * to the same method.
 */
package top.ralmelor.mixin.impl;

import java.util.Optional;

import net.minecraft.world.entity.Entity;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.api.event.impl.VanillaEntityEventHooks;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

@Mixin(value = VanillaEntityEventHooks.class, remap = false)
public class MixinNpcCombatEquipment {
    @Redirect(method = "onEquipmentChanged", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/EpicFightCapabilities;getEntityPatch(Lnet/minecraft/world/entity/Entity;Ljava/lang/Class;)Lyesman/epicfight/world/capabilities/entitypatch/EntityPatch;"))
    private static <T extends EntityPatch<?>> T cnpcef$equipmentPatch(Entity entity, Class<T> type) {
        if (NpcCombatRuntime.external(entity)) {
            EntityPatch<?> patch = NpcCombatRuntime.rawPatch((EntityNPCInterface) entity);
            // The raw patch is type-checked before the cast, so a request for a patch class it
            // does not implement yields null rather than a ClassCastException.
            return type.isInstance(patch) ? type.cast(patch) : null;
        }
        return EpicFightCapabilities.getEntityPatch(entity, type);
    }

    @Redirect(method = "onEquipmentChanged", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/EpicFightCapabilities;getUnparameterizedEntityPatch(Lnet/minecraft/world/entity/Entity;Ljava/lang/Class;)Ljava/util/Optional;"))
    private static <T extends EntityPatch<?>> Optional<T> cnpcef$armorPatch(Entity entity, Class<T> type) {
        // ofNullable turns that null into Optional.empty(), keeping the Optional shape the call
        // site expects.
        return Optional.ofNullable(cnpcef$equipmentPatch(entity, type));
    }
}
