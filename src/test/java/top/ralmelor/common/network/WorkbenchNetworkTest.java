/*
 * Checks the workbench channel through which a client asks the server for the config index or one
 * config file's text. An operator gets the index and the file contents. Long texts are split into
 * indexed parts and reassembled, bad paths and non-operators get ERROR replies, and Reply decoding
 * rejects impossible index and count pairs. Replies are captured by swapping
 * WorkbenchNetwork.receiver for the replies list, and the old receiver is restored in finally.
 */
package top.ralmelor.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import top.ralmelor.TestHost;
import top.ralmelor.workbench.CombatFormat;
import top.ralmelor.workbench.WorkbenchFiles;

class WorkbenchNetworkTest {
    /**
     * Collects the reply parts of one request; ask and the split check clear it before each use.
     */
    private final List<WorkbenchNetwork.Reply> replies = new ArrayList<>();

    /** Sends a request as the client does; the replies' parts in index order, joined, after checking them. */
    private String ask(int token, String resource, String expectResource) {
        replies.clear();
        PacketDistributor.sendToServer(new WorkbenchNetwork.Request(token, resource));
        // The client tick is where the reply parts arrive in replies.
        Minecraft.getInstance().tick();
        return join(token, expectResource);
    }

    private String join(int token, String expectResource) {
        // Each part must carry the request token, the expected resource, its own position as index
        // and the total part count, so parts that are missing or out of order fail.
        assertTrue(!replies.isEmpty());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < replies.size(); i++) {
            WorkbenchNetwork.Reply reply = replies.get(i);
            assertEquals(List.of(token, expectResource, i, replies.size()), List.of(reply.token(), reply.resource(), reply.index(), reply.count()));
            text.append(reply.text());
        }
        return text.toString();
    }

    @Test
    void operatorGetsIndexAndResourcesOthersGetErrors() throws Exception {
        Consumer<WorkbenchNetwork.Reply> old = WorkbenchNetwork.receiver;
        WorkbenchNetwork.receiver = replies::add;
        try {
            assertTrue(TestHost.PLAYER.hasPermissions(2));
            var index = JsonParser.parseString(ask(1, "", "INDEX")).getAsJsonArray();
            // The example pack has three config files, and the swordsman entry is listed with
            // source pack.
            assertEquals(3, index.size());
            assertTrue(index.toString().contains("{\"path\":\"example:npc_epicfight_mobpatch/swordsman.json\",\"source\":\"pack\"}"), index.toString());

            String resource = "example:npc_epicfight_mobpatch/swordsman.json";
            String text = ask(2, resource, resource);
            assertEquals(Files.readString(Path.of("../example/pack/data/example/npc_epicfight_mobpatch/swordsman.json")), text);
            // The fetched text parses as the swordsman Epic Fight config with no error.
            var entry = WorkbenchFiles.parse("data/example/npc_epicfight_mobpatch/swordsman.json", "pack", text, CombatFormat.INDESTRUCTIBLE);
            assertEquals(List.of("example:swordsman", CombatFormat.EPIC_FIGHT, ""), List.of(entry.id(), entry.format(), entry.error()));

            // A text over one part is split without breaking a surrogate pair, and the parts reassemble.
            String big = "a".repeat(7999) + "\uD83D\uDE00" + "b".repeat(9000);
            // send is private, so it is called by reflection with token 3 and resource x.
            Method send = WorkbenchNetwork.class.getDeclaredMethod("send", ServerPlayer.class, int.class, String.class, String.class);
            send.setAccessible(true);
            replies.clear();
            send.invoke(null, TestHost.PLAYER, 3, "x", big);
            // The text is 17001 chars; a cut at 8000 would split the surrogate pair at 7999, so
            // the first part stops at 7999, the second takes the pair plus 7998 b's (8000), and
            // the last takes the remaining 1002.
            assertEquals(List.of(7999, 8000, 1002), replies.stream().map(reply -> reply.text().length()).toList());
            assertEquals(big, join(3, "x"));

            // Each bad path gets a non-empty ERROR text: no folder, wrong extension, upper-case
            // namespace, and another folder with a missing file.
            for (String bad : new String[]{"example:swordsman.json", "example:npc_epicfight_mobpatch/swordsman.txt",
                    "Example:npc_epicfight_mobpatch/swordsman.json", "example:ce_mobpatch/missing.json"}) {
                assertTrue(!ask(4, bad, "ERROR").isEmpty(), bad);
            }
            // A path without the config folder yields exactly this text.
            assertEquals("无效战斗配置资源路径", ask(5, "example:swordsman.json", "ERROR"));
            // At level 0 both a file request and an index request are refused with the same text;
            // level 2 is restored in finally.
            TestHost.PLAYER.setPermissionLevel(0);
            try {
                assertEquals("读取服务器数据包需要管理员权限", ask(6, resource, "ERROR"));
                assertEquals("读取服务器数据包需要管理员权限", ask(7, "", "ERROR"));
            } finally {
                TestHost.PLAYER.setPermissionLevel(2);
            }
        } finally {
            WorkbenchNetwork.receiver = old;
        }
    }

    @Test
    void replyDecodeChecksCountAndIndex() {
        // Pairs of index and count: zero count, count 2099, negative index, and index equal to
        // count; each must fail to decode.
        int[][] bad = {{0, 0}, {0, 2099}, {-1, 1}, {1, 1}};
        for (int[] part : bad) {
            var buffer = new FriendlyByteBuf(Unpooled.buffer());
            WorkbenchNetwork.Reply.encode(new WorkbenchNetwork.Reply(1, "r", part[0], part[1], "t"), buffer);
            assertThrows(IllegalArgumentException.class, () -> WorkbenchNetwork.Reply.decode(buffer), part[0] + "/" + part[1]);
        }
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        // Index 2097 of count 2098, with 8000 'é' (two bytes each in UTF-8), must survive an
        // encode and decode round trip unchanged.
        var last = new WorkbenchNetwork.Reply(1, "r", 2097, 2098, "é".repeat(8000));
        WorkbenchNetwork.Reply.encode(last, buffer);
        assertEquals(last, WorkbenchNetwork.Reply.decode(buffer));
    }
}
