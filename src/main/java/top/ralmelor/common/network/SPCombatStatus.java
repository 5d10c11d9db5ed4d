/*
 * Carries one NPC's combat status from server to client as an entity id, two flags and an optional
 * controller location. writeStatus and readStatus handle the fields in one fixed order: var-int
 * id, configured, ready, then a nullable resource location. On arrival, handle resolves the id in
 * the receiving player's level and passes the status to NpcCombatRuntime.receive with true as the
 * last argument.
 */
package top.ralmelor.common.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.api.CombatStatus;
import top.ralmelor.common.NpcCombatRuntime;

/**
 * Packet: server -> client.
 *
 * <p>Sends the combat status of an NPC.
 */
public record SPCombatStatus(int entityId, CombatStatus status) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SPCombatStatus> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.parse("cnpcef:combat_status"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SPCombatStatus> STREAM_CODEC =
            StreamCodec.of(SPCombatStatus::writeStatus, SPCombatStatus::readStatus);

    /**
     * If the id resolves to nothing, or to an entity that is not a custom NPC, the packet is
     * dropped without effect.
     */
    public static void handle(SPCombatStatus msg, IPayloadContext context) {
        Entity entity = context.player().level().getEntity(msg.entityId);
        if (entity instanceof EntityNPCInterface npc) {
            NpcCombatRuntime.receive(npc, msg.status, true);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The order here must match writeStatus exactly; any change on one side shifts every later
     * field on the other.
     */
    private static SPCombatStatus readStatus(RegistryFriendlyByteBuf buffer) {
        return new SPCombatStatus(buffer.readVarInt(), new CombatStatus(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readNullable(FriendlyByteBuf::readResourceLocation)));
    }

    private static void writeStatus(RegistryFriendlyByteBuf buffer, SPCombatStatus msg) {
        buffer.writeVarInt(msg.entityId);
        buffer.writeBoolean(msg.status.configured());
        buffer.writeBoolean(msg.status.ready());
        // The controller is written with a presence flag, so a null externalController reads back
        // as null.
        buffer.writeNullable(
                msg.status.externalController(),
                (buf, location) -> buf.writeResourceLocation(location));
    }
}
