// Stand-in for Epic Fight's MobPatchReloadListener: reads mob patch configs into patch providers.
package yesman.epicfight.api.data.reloader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightConditions;
import yesman.epicfight.world.capabilities.entitypatch.CustomHumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.CustomMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * Config keys: "model" and "armature" (ids, default the biped), "isHumanoid", "attributes"
 * ("damage_multiplier", "chasing_speed"), "default_livingmotions" (motion name to animation id),
 * "humanoid_weapon_motions" (list of {"weapon_categories", "livingmotions"}) and "combat_behavior":
 * a list of behaviour series, or for humanoids a list of {"weapon_categories", "style",
 * "behavior_series"}. A series has "weight", "cooldown", "looping" and
 * "behaviors" ({"animation", "conditions": [{"predicate", ...}]}).
 */
public class MobPatchReloadListener {
    private MobPatchReloadListener() {
    }

    public abstract static class AbstractMobPatchProvider {
        /** A new patch for the entity, not constructed yet (null when the entity cannot take one). */
        public abstract EntityPatch<?> get(Entity entity);
    }

    public static class CustomMobPatchProvider extends AbstractMobPatchProvider {
        protected CombatBehaviors.Builder<MobPatch<?>> combatBehaviorsBuilder;
        protected final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> defaultAnimations = new HashMap<>();
        protected AssetAccessor<? extends Armature> armature = Armatures.BIPED;
        protected float damageMultiplier = 1.0F;
        protected double chasingSpeed = 1.0D;

        @Override
        public EntityPatch<?> get(Entity entity) {
            return entity instanceof PathfinderMob ? new CustomMobPatch<>(this) : null;
        }

        public CombatBehaviors.Builder<MobPatch<?>> getCombatBehaviorsBuilder() {
            return combatBehaviorsBuilder;
        }

        public Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> getDefaultAnimations() {
            return defaultAnimations;
        }

        public AssetAccessor<? extends Armature> getArmature() {
            return armature;
        }

        public float getDamageMultiplier() {
            return damageMultiplier;
        }

        public double getChasingSpeed() {
            return chasingSpeed;
        }
    }

    public static class CustomHumanoidMobPatchProvider extends CustomMobPatchProvider {
        protected Map<String, Map<String, CombatBehaviors.Builder<HumanoidMobPatch<?>>>> humanoidCombatBehaviors = new HashMap<>();
        protected final Map<String, Map<LivingMotion, AssetAccessor<? extends StaticAnimation>>> humanoidWeaponMotions = new HashMap<>();

        @Override
        public EntityPatch<?> get(Entity entity) {
            return entity instanceof PathfinderMob ? new CustomHumanoidMobPatch<>(this) : null;
        }

        /** The behaviours for the weapon category in the style, else its "common" ones, else null. */
        public CombatBehaviors.Builder<HumanoidMobPatch<?>> getHumanoidBehaviors(String weaponCategory, String style) {
            Map<String, CombatBehaviors.Builder<HumanoidMobPatch<?>>> styles = humanoidCombatBehaviors.get(weaponCategory);
            return styles == null ? null : styles.getOrDefault(style, styles.get("common"));
        }

        public Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> getWeaponMotions(String weaponCategory) {
            return humanoidWeaponMotions.getOrDefault(weaponCategory, Map.of());
        }
    }

    /** Reads a whole config; throws IllegalArgumentException for unknown ids and bad values. */
    public static AbstractMobPatchProvider deserializeMobPatchProvider(CompoundTag tag, boolean clientSide) {
        boolean humanoid = tag.getBoolean("isHumanoid");
        CustomMobPatchProvider provider = humanoid ? new CustomHumanoidMobPatchProvider() : new CustomMobPatchProvider();
        // In this stub the "model" id is only parsed, so a malformed id still throws, and then
        // dropped, and the clientSide flag is never read; Epic Fight itself uses this id on the
        // client to pick the mob's mesh.
        if (tag.contains("model")) id(tag.getString("model"));
        if (tag.contains("armature")) {
            provider.armature = Armatures.getOrCreate(id(tag.getString("armature")), Armature::new);
            if (provider.armature.get() == null) throw new IllegalArgumentException("No armature named " + tag.getString("armature"));
        }
        CompoundTag attributes = tag.getCompound("attributes");
        if (attributes.contains("damage_multiplier")) provider.damageMultiplier = attributes.getFloat("damage_multiplier");
        if (attributes.contains("chasing_speed")) provider.chasingSpeed = attributes.getDouble("chasing_speed");
        provider.defaultAnimations.putAll(motions(tag.getCompound("default_livingmotions")));
        ListTag behaviors = tag.getList("combat_behavior", Tag.TAG_COMPOUND);
        if (provider instanceof CustomHumanoidMobPatchProvider humanoidProvider) {
            ListTag weaponMotions = tag.getList("humanoid_weapon_motions", Tag.TAG_COMPOUND);
            for (int i = 0; i < weaponMotions.size(); i++) {
                CompoundTag entry = weaponMotions.getCompound(i);
                var animations = motions(entry.getCompound("livingmotions"));
                for (String category : strings(entry.getList("weapon_categories", Tag.TAG_STRING))) humanoidProvider.humanoidWeaponMotions.put(category, animations);
            }
            humanoidProvider.humanoidCombatBehaviors = deserializeHumanoidCombatBehaviors(behaviors);
        } else if (!behaviors.isEmpty()) {
            provider.combatBehaviorsBuilder = deserializeCombatBehaviorsBuilder(behaviors);
        }
        return provider;
    }

    public static CombatBehaviors.Builder<MobPatch<?>> deserializeCombatBehaviorsBuilder(ListTag tag) {
        return readSeries(tag);
    }

    /** Weapon category, then style, to the behaviours of that group. */
    public static Map<String, Map<String, CombatBehaviors.Builder<HumanoidMobPatch<?>>>> deserializeHumanoidCombatBehaviors(ListTag tag) {
        Map<String, Map<String, CombatBehaviors.Builder<HumanoidMobPatch<?>>>> result = new HashMap<>();
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag group = tag.getCompound(i);
            String style = group.contains("style") ? group.getString("style").toLowerCase(Locale.ROOT) : "common";
            CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = readSeries(group.getList("behavior_series", Tag.TAG_COMPOUND));
            for (String category : strings(group.getList("weapon_categories", Tag.TAG_STRING))) {
                result.computeIfAbsent(category.toLowerCase(Locale.ROOT), key -> new HashMap<>()).put(style, builder);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends MobPatch<?>> CombatBehaviors.Builder<T> readSeries(ListTag list) {
        CombatBehaviors.Builder<T> builder = CombatBehaviors.builder();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag seriesTag = list.getCompound(i);
            CombatBehaviors.BehaviorSeries.Builder<T> series = CombatBehaviors.BehaviorSeries.<T>builder()
                    .weight(seriesTag.contains("weight") ? seriesTag.getFloat("weight") : 1.0F)
                    .cooldown(seriesTag.getInt("cooldown"))
                    .looping(seriesTag.getBoolean("looping"));
            ListTag behaviors = seriesTag.getList("behaviors", Tag.TAG_COMPOUND);
            for (int j = 0; j < behaviors.size(); j++) {
                CompoundTag behaviorTag = behaviors.getCompound(j);
                CombatBehaviors.Behavior.Builder<T> behavior = CombatBehaviors.Behavior.builder();
                if (behaviorTag.contains("animation")) behavior.animationBehavior(animation(behaviorTag.getString("animation")));
                ListTag conditions = behaviorTag.getList("conditions", Tag.TAG_COMPOUND);
                for (int k = 0; k < conditions.size(); k++) {
                    CompoundTag conditionTag = conditions.getCompound(k);
                    String name = conditionTag.getString("predicate");
                    Supplier<Condition<?>> factory = EpicFightConditions.getConditionOrNull(id(name));
                    if (factory == null) throw new IllegalArgumentException("No condition named " + name);
                    behavior.predicate((Condition<MobPatch<?>>) factory.get().read(conditionTag));
                }
                series.nextBehavior(behavior);
            }
            builder.newBehaviorSeries(series);
        }
        return builder;
    }

    private static Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> motions(CompoundTag tag) {
        Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> result = new HashMap<>();
        for (String motion : tag.getAllKeys()) {
            LivingMotions livingMotion;
            try {
                livingMotion = LivingMotions.valueOf(motion.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new IllegalArgumentException("No living motion named " + motion);
            }
            result.put(livingMotion, animation(tag.getString(motion)));
        }
        return result;
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> animation(String id) {
        AnimationManager.AnimationAccessor<StaticAnimation> animation = AnimationManager.byKey(id);
        if (animation == null) throw new IllegalArgumentException("No animation named \"" + id + "\"");
        return animation;
    }

    /** A bare name gets the "epicfight" namespace. */
    private static ResourceLocation id(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name.contains(":") ? name : "epicfight:" + name);
        if (id == null) throw new IllegalArgumentException("Bad id \"" + name + "\"");
        return id;
    }

    private static java.util.List<String> strings(ListTag list) {
        return list.stream().map(Tag::getAsString).toList();
    }
}
