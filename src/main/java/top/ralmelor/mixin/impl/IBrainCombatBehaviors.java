/*
 * Mixin accessor that reads the vanilla Brain's availableBehaviorsByPriority map; the wildcard
 * types leave entry types to the caller.
 */
package top.ralmelor.mixin.impl;

import java.util.Map;

import net.minecraft.world.entity.ai.Brain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Brain.class)
public interface IBrainCombatBehaviors {
    @Accessor("availableBehaviorsByPriority")
    Map<?, ?> cnpcef$getBehaviors();
}
