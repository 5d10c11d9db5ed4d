// Stand-in for CustomNPCs' DataStats: an NPC's health, respawn and melee settings, kept in NBT.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

public class DataStats {
    public final DataMelee melee = new DataMelee();
    public int maxHealth = 20;
    /** Seconds a killed NPC stays down before it stands up again. */
    public int respawnTime = 5;
    public boolean hideKilledBody;
    private final EntityNPCInterface npc;

    public DataStats(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void load(CompoundTag compound) {
        if (compound.contains("MaxHealth")) maxHealth = Math.max(1, compound.getInt("MaxHealth"));
        if (compound.contains("RespawnTime")) respawnTime = Math.max(0, compound.getInt("RespawnTime"));
        if (compound.contains("HideBodyWhenKilled")) hideKilledBody = compound.getBoolean("HideBodyWhenKilled");
        melee.load(compound);
        npc.dataVersion++;
        npc.updateStats();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("MaxHealth", maxHealth);
        compound.putInt("RespawnTime", respawnTime);
        compound.putBoolean("HideBodyWhenKilled", hideKilledBody);
        melee.save(compound);
        return compound;
    }
}
