// Stand-in for Minecraft's DamageTypeTags: damage type tags and their members.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = new HashMap<>();
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");

    static {
        // Only these members are bound; is_fire, is_explosion and bypasses_invulnerability stay
        // empty unless bind is called, while Minecraft fills every tag from data pack tag files.
        bind(IS_PROJECTILE, DamageTypes.ARROW, DamageTypes.MOB_PROJECTILE);
        bind(BYPASSES_ARMOR, DamageTypes.MAGIC);
    }

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Adds damage types to a tag (what a data pack's tag file does). */
    @SafeVarargs
    public static void bind(TagKey<DamageType> tag, ResourceKey<DamageType>... types) {
        MEMBERS.computeIfAbsent(tag, key -> new HashSet<>()).addAll(Set.of(types));
    }

    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }
}
