// Stand-in for Minecraft's Brain: holds behaviours by priority (a mixin accessor reads the map).
package net.minecraft.world.entity.ai;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    private final Map<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> availableBehaviorsByPriority = new TreeMap<>();
}
