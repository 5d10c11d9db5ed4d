package top.ralmelor.common;

import net.minecraft.world.damagesource.DamageSource;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * Decides which NPC hits keep the CustomNPCs melee strength as their damage.
 */
public final class NpcDamageModel {
    private NpcDamageModel() {}

    /**
     * True for a hit an NPC deals in person (the NPC is both the attacker and the direct entity):
     * its base damage, the NPC's melee strength, is then used without Epic Fight's scaling.
     * Projectiles and damage from anything else keep Epic Fight's calculation.
     */
    public static boolean useMeleeStrength(DamageSource source) {
        return source.getEntity() instanceof EntityNPCInterface npc && source.getDirectEntity() == npc;
    }
}
