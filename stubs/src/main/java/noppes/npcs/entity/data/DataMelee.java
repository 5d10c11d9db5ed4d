// Stand-in for CustomNPCs' DataMelee: an NPC's melee attack settings, kept in NBT.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

/**
 * Setters and load clamp strength to at least 0 and range and delay to at least 1; missing NBT
 * keys keep current values.
 */
public class DataMelee {
    private int strength = 5;
    private int range = 2;
    /** Ticks between two melee hits. */
    private int delay = 20;

    public int getStrength() { return strength; }

    public void setStrength(int strength) { this.strength = Math.max(0, strength); }

    public int getRange() { return range; }

    public void setRange(int range) { this.range = Math.max(1, range); }

    public int getDelay() { return delay; }

    public void setDelay(int delay) { this.delay = Math.max(1, delay); }

    public void load(CompoundTag compound) {
        if (compound.contains("strength")) setStrength(compound.getInt("strength"));
        if (compound.contains("range")) setRange(compound.getInt("range"));
        if (compound.contains("delay")) setDelay(compound.getInt("delay"));
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putInt("strength", strength);
        compound.putInt("range", range);
        compound.putInt("delay", delay);
        return compound;
    }
}
