// Stand-in for Epic Fight's EpicFightDamageTypeTags: Epic Fight's damage type tags.
package yesman.epicfight.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public final class EpicFightDamageTypeTags {
    /** Damage no guard can block (the name's spelling is the one callers use). */
    public static final TagKey<DamageType> UNBLOCKALBE = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("epicfight", "unblockable"));

    private EpicFightDamageTypeTags() {
    }
}
