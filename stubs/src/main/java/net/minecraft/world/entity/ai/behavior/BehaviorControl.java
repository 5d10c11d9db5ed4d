// Stand-in for Minecraft's BehaviorControl: one brain behaviour.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
}
