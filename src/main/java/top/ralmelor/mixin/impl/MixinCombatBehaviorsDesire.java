/*
 * Speeds up Epic Fight combat-behavior cooldowns for custom NPCs whose attack desire is above the
 * default. At the start of each CombatBehaviors tick, it converts the excess desire into extra
 * ticks for every behavior series. When there are extra ticks, it cancels the original tick body.
 */
package top.ralmelor.mixin.impl;

import java.util.List;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.common.NpcCombatParameters;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

@Mixin(value = CombatBehaviors.class, remap = false)
public class MixinCombatBehaviorsDesire {
    @Shadow
    @Final
    private MobPatch<?> mobpatch;
    @Shadow
    @Final
    private List<CombatBehaviors.BehaviorSeries<?>> behaviorSeriesList;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void cnpcef$cooldowns(CallbackInfo ci) {
        if (!(mobpatch.getOriginal() instanceof EntityNPCInterface npc)) return;
        // The excess desire is scaled by 0.8 and floored. Example: desire 10 above the default
        // gives 8, while an excess below 1.25 gives 0 and the original tick runs unchanged.
        int extraTicks = (int) Math.floor((NpcCombatParameters.desire(npc) - NpcCombatParameters.DEFAULT_DESIRE) * 0.8F);
        if (extraTicks <= 0) return;
        for (CombatBehaviors.BehaviorSeries<?> series : behaviorSeriesList) {
            // The loop is inclusive, so 8 extra ticks mean each series ticks 9 times: the normal
            // tick plus 8.
            for (int tick = 0; tick <= extraTicks; tick++) series.tick();
        }
        // Cancelling skips the whole original tick body, so the series ticks above are all that
        // run for this tick.
        ci.cancel();
    }
}
