/*
 * Lets a client whose player has operator permission fetch combat-config JSON from the server's
 * loaded resources. A Request carries a token and either an empty string, which asks for an index
 * of every .json under each CombatFormat's native and NPC directories, or one resource location to
 * read. The server answers through send, which cuts the text into Reply packets of at most
 * PART_LENGTH characters, each carrying the same token, its index and the total count. On the
 * client, Reply.handle hands each part to the replaceable receiver, which is left to reassemble
 * them.
 */
package top.ralmelor.common.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.ralmelor.workbench.CombatFormat;

/** Read-only retrieval of combat-config resources through serverbound requests that need operator permission. */
public final class WorkbenchNetwork {
    /**
     * Caps the resource string in both packets; readUtf and writeUtf reject longer strings.
     */
    private static final int MAX_RESOURCE_LENGTH = 512;
    /**
     * The 16 MiB limit is checked in bytes when a file is read and in characters in send.
     */
    private static final int MAX_TEXT_LENGTH = 16 * 1024 * 1024;
    /**
     * Characters per Reply part. A 16 MiB text splits into at most 16777216 / 8000 + 1 = 2098
     * parts, which is also the largest count Reply.decode accepts.
     */
    private static final int PART_LENGTH = 8000;

    private WorkbenchNetwork() {
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(
                Request.TYPE,
                Request.STREAM_CODEC,
                (payload, context) -> Request.handle(payload, context));
        registrar.playToClient(
                Reply.TYPE,
                Reply.STREAM_CODEC,
                (payload, context) -> Reply.handle(payload, context));
    }

    /**
     * @param resource empty = list all combat-config resources;
     *                 otherwise the location of the resource to read
     */
    public record Request(int token, String resource) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.parse("cnpcef:workbench_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC =
                StreamCodec.of(Request::writeRequest, buf -> decode(buf));

        public static Request decode(FriendlyByteBuf buffer) {
            return new Request(buffer.readVarInt(), buffer.readUtf(MAX_RESOURCE_LENGTH));
        }

        public static void encode(Request request, FriendlyByteBuf buffer) {
            buffer.writeVarInt(request.token);
            buffer.writeUtf(request.resource, MAX_RESOURCE_LENGTH);
        }

        @Override
        public Type<Request> type() {
            return TYPE;
        }

        /**
         * Every outcome answers with the request's token. The reply's resource field is "ERROR" on
         * failure, "INDEX" for a listing, or the requested location echoed back.
         */
        public static void handle(Request request, IPayloadContext context) {
            var player = (ServerPlayer) context.player();
            // Players below permission level 2 get an error reply, and no resource is listed or
            // read.
            if (!player.hasPermissions(2)) {
                send(player, request.token, "ERROR", "读取服务器数据包需要管理员权限");
                return;
            }
            var manager = player.server.getResourceManager();
            // Each format contributes its two directories. Every .json found is recorded with its
            // full location and the id of the pack that supplies it. With no matches the index is
            // an empty JSON array.
            if (request.resource.isEmpty()) {
                var entries = new JsonArray();
                for (var format : CombatFormat.values()) {
                    for (var dir : new String[]{format.nativeDirectory, format.npcDirectory}) {
                        manager.listResources(dir, location -> location.getPath().endsWith(".json"))
                                .forEach((location, resource) -> {
                                    var entry = new JsonObject();
                                    entry.addProperty("path", location.toString());
                                    entry.addProperty("source", resource.sourcePackId());
                                    entries.add(entry);
                                });
                    }
                }
                send(player, request.token, "INDEX", entries.toString());
                return;
            }
            var id = ResourceLocation.tryParse(request.resource);
            // A location is accepted only if it parses, its path ends in .json, and
            // CombatFormat.forDirectory knows the path's first segment; for a path "x/y.json" the
            // segment looked up is "x".
            if (id == null
                    || CombatFormat.forDirectory(id.getPath().split("/", 2)[0]).isEmpty()
                    || !id.getPath().endsWith(".json")) {
                send(player, request.token, "ERROR", "无效战斗配置资源路径");
                return;
            }
            try {
                var resource = manager.getResourceOrThrow(id); // resolves to the highest-priority pack
                byte[] data;
                try (var input = resource.open()) {
                    // Reading at most one byte past the limit is enough to detect an oversized
                    // file without loading all of it.
                    data = input.readNBytes(MAX_TEXT_LENGTH + 1);
                }
                if (data.length > MAX_TEXT_LENGTH) {
                    throw new IOException("配置超过 16 MiB");
                }
                // The bytes are decoded as UTF-8, and the request string, not the parsed id, goes
                // back as the reply's resource.
                send(player, request.token, request.resource, new String(data, StandardCharsets.UTF_8));
            } catch (IOException exception) {
                // Lookup and read failures, including the size check above, become an ERROR reply
                // that carries the exception message.
                send(player, request.token, "ERROR", exception.getMessage());
            }
        }

        private static void writeRequest(RegistryFriendlyByteBuf buf, Request request) {
            encode(request, buf);
        }
    }

    public record Reply(int token, String resource, int index, int count, String text) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Reply> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.parse("cnpcef:workbench_reply"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> STREAM_CODEC =
                StreamCodec.of(Reply::writeReply, buf -> decode(buf));

        public static Reply decode(FriendlyByteBuf buffer) {
            int token = buffer.readVarInt();
            String resource = buffer.readUtf(MAX_RESOURCE_LENGTH);
            int index = buffer.readVarInt();
            int count = buffer.readVarInt();
            // Rejects a part whose count lies outside 1 to 2098 or whose index is not below count,
            // so a malformed packet fails to decode instead of reaching the receiver.
            if (count < 1 || count > MAX_TEXT_LENGTH / PART_LENGTH + 1 || index < 0 || index >= count) {
                throw new IllegalArgumentException("无效资源分片");
            }
            return new Reply(token, resource, index, count, buffer.readUtf(PART_LENGTH));
        }

        public static void encode(Reply reply, FriendlyByteBuf buffer) {
            buffer.writeVarInt(reply.token);
            buffer.writeUtf(reply.resource, MAX_RESOURCE_LENGTH);
            buffer.writeVarInt(reply.index);
            buffer.writeVarInt(reply.count);
            buffer.writeUtf(reply.text, PART_LENGTH);
        }

        @Override
        public Type<Reply> type() {
            return TYPE;
        }

        /**
         * Parts are passed on one at a time as they arrive; ordering and joining them by index and
         * count is up to the receiver.
         */
        public static void handle(Reply reply, IPayloadContext context) {
            receiver.accept(reply);
        }

        private static void writeReply(RegistryFriendlyByteBuf buf, Reply reply) {
            encode(reply, buf);
        }
    }

    /**
     * Client-side sink for replies. The default discards them, so replies that arrive before
     * something replaces it are lost.
     */
    public static Consumer<Reply> receiver = reply -> {};

    private static void send(ServerPlayer player, int token, String resource, String text) {
        // The length is measured in characters. Oversized text is replaced by an error message
        // before it is split.
        if (text.length() > MAX_TEXT_LENGTH) {
            resource = "ERROR";
            text = "资源目录超过 16 MiB";
        }
        List<String> parts = new ArrayList<>();
        // Example: 20000 characters give substrings 0–8000, 8000–16000 and 16000–20000, which are
        // sent as parts 0, 1 and 2 with count 3.
        for (int start = 0; start < text.length(); ) {
            int end = Math.min(text.length(), start + PART_LENGTH);
            // Never split a surrogate pair across two parts
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
                // The piece then holds one character less, 7999 instead of 8000, and the next
                // piece starts at the low surrogate's partner position.
                end--;
            }
            parts.add(text.substring(start, end));
            start = end;
        }
        if (parts.isEmpty()) {
            // An empty text still yields one empty part with count 1, so each call to send
            // delivers at least one Reply.
            parts.add("");
        }
        for (int index = 0; index < parts.size(); index++) {
            // Each part goes out as its own packet, in index order.
            PacketDistributor.sendToPlayer(player, new Reply(token, resource, index, parts.size(), parts.get(index)));
        }
    }
}
