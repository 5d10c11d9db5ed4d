// Stand-in for Minecraft's ServerPlayer: a player on the server side, with a permission level.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** 0 = ordinary player, 2 = operator (cheats), 4 = owner. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}
