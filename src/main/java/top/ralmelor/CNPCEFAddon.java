package top.ralmelor;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.ralmelor.common.AddonConfig;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.common.network.SPCombatStatus;
import top.ralmelor.common.network.WorkbenchNetwork;

/**
 * Common entry point, built on both sides: registers the config, the payloads and the NPC config
 * reload listener.
 */
@Mod("cnpcef")
public class CNPCEFAddon {
    public CNPCEFAddon(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, AddonConfig.SPEC);
        modBus.addListener(RegisterPayloadHandlersEvent.class, CNPCEFAddon::registerPayloads);
        // The NPC configs come from data packs, so they are read on every server data reload.
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class,
                event -> event.addListener(new NpcPatchReloadListener()));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(SPCombatStatus.TYPE, SPCombatStatus.STREAM_CODEC, SPCombatStatus::handle);
        WorkbenchNetwork.register(registrar);
    }
}
