// Stand-in for Epic Fight's EpicFightConditions: the condition registry and the built-in mob conditions.
package yesman.epicfight.registry.entries;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public final class EpicFightConditions {
    /**
     * Only these five conditions exist, kept in a plain map, whereas Epic Fight registers its
     * conditions, which come in more kinds than these, through a game registry.
     */
    private static final Map<ResourceLocation, Supplier<Condition<?>>> CONDITIONS = new HashMap<>();

    static {
        register("within_distance", WithinDistance::new);
        register("random_chance", RandomChance::new);
        register("health", Health::new);
        register("within_angle", WithinAngle::new);
        register("within_eye_height", WithinEyeHeight::new);
    }

    private EpicFightConditions() {
    }

    private static void register(String name, Supplier<Condition<?>> factory) {
        CONDITIONS.put(ResourceLocation.fromNamespaceAndPath("epicfight", name), factory);
    }

    /** A factory of fresh conditions of the id, or null for an unknown id. */
    public static Supplier<Condition<?>> getConditionOrNull(ResourceLocation id) {
        return CONDITIONS.get(id);
    }

    static double required(CompoundTag tag, String key) {
        if (!tag.contains(key)) throw new IllegalArgumentException("Condition needs \"" + key + "\"");
        return tag.getDouble(key);
    }

    /** A condition on a value between the config's min and max. */
    abstract static class Between implements Condition<MobPatch<?>> {
        protected double min, max;

        @Override
        public Condition<MobPatch<?>> read(CompoundTag tag) {
            min = required(tag, "min");
            max = required(tag, "max");
            return this;
        }
    }

    /** The target is between min and max blocks away. */
    static class WithinDistance extends Between {
        @Override
        public boolean predicate(MobPatch<?> mobpatch) {
            LivingEntity target = mobpatch.getTarget();
            if (target == null) return false;
            double distance = mobpatch.getOriginal().distanceToSqr(target);
            return distance >= min * min && distance <= max * max;
        }
    }

    static class RandomChance implements Condition<MobPatch<?>> {
        private double chance;

        @Override
        public Condition<MobPatch<?>> read(CompoundTag tag) {
            chance = required(tag, "chance");
            return this;
        }

        @Override
        public boolean predicate(MobPatch<?> mobpatch) {
            return ThreadLocalRandom.current().nextDouble() < chance;
        }
    }

    /** The mob's own health against a value: less/greater, absolute or as a ratio of max health. */
    static class Health implements Condition<MobPatch<?>> {
        private double health;
        private String comparator;

        @Override
        public Condition<MobPatch<?>> read(CompoundTag tag) {
            health = required(tag, "health");
            comparator = tag.getString("comparator").toLowerCase(Locale.ROOT);
            if (!comparator.matches("(less|greater)_(absolute|ratio)")) throw new IllegalArgumentException("Unknown health comparator \"" + comparator + "\"");
            return this;
        }

        @Override
        public boolean predicate(MobPatch<?> mobpatch) {
            LivingEntity mob = mobpatch.getOriginal();
            double value = comparator.endsWith("ratio") ? mob.getHealth() / mob.getMaxHealth() : mob.getHealth();
            return comparator.startsWith("less") ? value < health : value > health;
        }
    }

    /** The target lies between min and max degrees from where the mob faces (negative: to its right). */
    static class WithinAngle extends Between {
        @Override
        public boolean predicate(MobPatch<?> mobpatch) {
            LivingEntity target = mobpatch.getTarget();
            if (target == null) return false;
            LivingEntity mob = mobpatch.getOriginal();
            double toTarget = Math.toDegrees(Math.atan2(target.getZ() - mob.getZ(), target.getX() - mob.getX())) - 90.0;
            double angle = ((toTarget - mob.getYRot()) % 360 + 540) % 360 - 180;
            return angle >= min && angle <= max;
        }
    }

    /** The target's feet are not above the mob's eyes. */
    static class WithinEyeHeight implements Condition<MobPatch<?>> {
        @Override
        public Condition<MobPatch<?>> read(CompoundTag tag) {
            return this;
        }

        @Override
        public boolean predicate(MobPatch<?> mobpatch) {
            LivingEntity target = mobpatch.getTarget();
            return target != null && target.getY() <= mobpatch.getOriginal().getEyeY();
        }
    }
}
