// Stand-in for NeoForge's PacketDistributor: sends payloads between the in-process server and client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>(List.of(payload));
        list.addAll(List.of(payloads));
        return list;
    }

    /**
     * To the current server, as sent by its first player, with the client's next tick (so the reply comes after the
     * sender's own next step, as over a connection); dropped when no server or player exists.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null || server.getPlayers().isEmpty()) return;
        ServerPlayer sender = server.getPlayers().get(0);
        all(payload, payloads).forEach(p -> Minecraft.getInstance().schedule(() -> NetworkRegistry.deliver(true, p, sender)));
    }

    /** To the client copy (LocalPlayer) of the player; dropped when it has none. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(player.server.clientLevel().getEntity(player.getId()) instanceof Player receiver)) return;
        all(payload, payloads).forEach(p -> NetworkRegistry.deliver(false, p, receiver));
    }

    /** To every player in the entity's server level other than the entity; nothing from a client level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer player : level.players()) {
            if (player != entity) sendToPlayer(player, payload, payloads);
        }
    }

}
