// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The ServerPlayer that sent it (to server) or the LocalPlayer receiving it (to client). */
    Player player();
}
