// Stand-in for CustomNPCs' DataDisplay: an NPC's name, skin and layer setting, kept in NBT.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;

public class DataDisplay {
    public final EntityNPCInterface npc;
    public String name = "Npc";
    public String skinTexture = "npcs:textures/entity/npc.png";
    /** Whether the renderer draws the model's extra layers (armour, held items...). */
    public boolean showLayers = true;

    public DataDisplay(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public boolean isShowingLayers() {
        return showLayers;
    }

    public void load(CompoundTag compound) {
        if (compound.contains("Name")) name = compound.getString("Name");
        if (compound.contains("Texture")) skinTexture = compound.getString("Texture");
        showLayers = !compound.contains("ShowLayers") || compound.getBoolean("ShowLayers");
        npc.dataVersion++;
        npc.updateTexture();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putString("Name", name);
        compound.putString("Texture", skinTexture);
        compound.putBoolean("ShowLayers", showLayers);
        return compound;
    }
}
