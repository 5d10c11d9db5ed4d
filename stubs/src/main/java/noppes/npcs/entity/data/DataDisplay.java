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
        if (compound.contains("name")) name = compound.getString("name");
        if (compound.contains("texture")) skinTexture = compound.getString("texture");
        showLayers = !compound.contains("showLayers") || compound.getBoolean("showLayers");
        npc.dataVersion++;
        npc.updateTexture();
    }

    public CompoundTag save(CompoundTag compound) {
        compound.putString("name", name);
        compound.putString("texture", skinTexture);
        compound.putBoolean("showLayers", showLayers);
        return compound;
    }
}
