// Stand-in for CustomNPCs' GuiNPCInterface: a screen that edits one NPC.
package noppes.npcs.client.gui.util;

import net.minecraft.network.chat.Component;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public abstract class GuiNPCInterface extends GuiBasic {
    public EntityNPCInterface npc;

    protected GuiNPCInterface(EntityNPCInterface npc) {
        super(Component.empty());
        this.npc = npc;
        // Menu saves sent from now on apply to this NPC.
        Packets.editingNpc = npc.getId();
    }
}
