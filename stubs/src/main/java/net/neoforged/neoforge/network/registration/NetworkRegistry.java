// Stand-in for NeoForge's NetworkRegistry: registered payloads, delivered in-process through their codecs.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Encodes the payload into a fresh buffer with its registered codec, decodes it and calls the
     * handler at once. Throws when the payload is not registered for that direction.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(boolean toServer, CustomPacketPayload payload, Player receiver) {
        Entry<T> entry = (Entry<T>) (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (entry == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        entry.codec().encode(buffer, (T) payload);
        T decoded = entry.codec().decode(buffer);
        entry.handler().handle(decoded, () -> receiver);
    }
}
