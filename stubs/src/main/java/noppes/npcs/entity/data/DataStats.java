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
        if (compound.contains("maxHealth")) maxHealth = Math.max(1, compound.getInt("maxHealth"));
        if (compound.contains("respawnTime")) respawnTime = Math.max(0, compound.getInt("respawnTime"));
        if (compound.contains("hideKilledBody")) hideKilledBody = compound.getBoolean("hideKilledBody");
        melee.load(compound);
        npc.dataVersion++;
        npc.updateStats();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("maxHealth", maxHealth);
        compound.putInt("respawnTime", respawnTime);
        compound.putBoolean("hideKilledBody", hideKilledBody);
        melee.save(compound);
        return compound;
    }
}
