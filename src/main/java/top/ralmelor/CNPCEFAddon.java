package top.ralmelor;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.common.AddonConfig;
import top.ralmelor.common.NpcCombatRuntime;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.common.network.SPCombatStatus;
import top.ralmelor.common.network.WorkbenchNetwork;

/**
 * Common entry point, built on both sides: registers the config, the payloads, the NPC config
 * reload listener and the combat status sent to a player who starts tracking an NPC.
 */
@Mod("cnpcef")
public class CNPCEFAddon {
    public CNPCEFAddon(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
        modBus.addListener(RegisterPayloadHandlersEvent.class, CNPCEFAddon::registerPayloads);
        // The NPC configs come from data packs, so they are read on every server data reload.
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class,
                event -> event.addListener(new NpcPatchReloadListener()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.StartTracking.class, CNPCEFAddon::sendStatusOnTracking);
    }

    // The status is synced only on change, so a player who starts tracking an NPC gets it here.
    private static void sendStatusOnTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof EntityNPCInterface npc
                && event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player,
                    new SPCombatStatus(npc.getId(), NpcCombatRuntime.status(npc)));
        }
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(SPCombatStatus.TYPE, SPCombatStatus.STREAM_CODEC, SPCombatStatus::handle);
        WorkbenchNetwork.register(registrar);
    }
}
