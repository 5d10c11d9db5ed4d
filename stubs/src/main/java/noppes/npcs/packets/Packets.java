// Stand-in for CustomNPCs' Packets: delivers a client screen's packet to the in-process server.
package noppes.npcs.packets;

import net.minecraft.server.MinecraftServer;

import noppes.npcs.packets.server.SPacketMenuSave;

public class Packets {
    /** Entity id of the NPC the client's NPC screen edits; set when such a screen opens. */
    public static int editingNpc = -1;

    public static void sendServer(SPacketMenuSave packet) {
        MinecraftServer server = MinecraftServer.current();
        if (server != null) packet.handle(server);
    }
}
