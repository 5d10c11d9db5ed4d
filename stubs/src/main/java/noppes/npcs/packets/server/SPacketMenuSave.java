// Stand-in for CustomNPCs' SPacketMenuSave: applies an NPC screen's saved data to the server NPC.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;

public class SPacketMenuSave {
    private final EnumMenuType type;
    private final CompoundTag data;
    private final int npcId;

    public SPacketMenuSave(EnumMenuType type, CompoundTag data) {
        this.type = type;
        this.data = data.copy();
        this.npcId = Packets.editingNpc;
    }

    /**
     * Only DISPLAY and STATS data are loaded here, straight into the NPC, while CustomNPCs also
     * saves the other menu types.
     */
    public void handle(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            if (!(level.getEntity(npcId) instanceof EntityNPCInterface npc)) continue;
            switch (type) {
                case DISPLAY -> npc.display.load(data);
                case STATS -> npc.stats.load(data);
            }
        }
    }
}
