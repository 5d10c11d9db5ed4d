package top.ralmelor;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import noppes.npcs.entity.EntityCustomNpc;

import top.ralmelor.api.IDataDisplay;

/**
 * Loads the mods as NeoForge would and starts the stand-in server and client over the example data pack (one
 * broken config among good ones), with an operator, once per test JVM, on the thread that runs the tests.
 */
public final class TestHost {
    public static final MinecraftServer SERVER;
    public static final ServerPlayer PLAYER;

    static {
        try {
            ModLoader.load(Dist.CLIENT);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        SERVER = new MinecraftServer(List.of(Path.of("../example/pack")));
        SERVER.start();
        PLAYER = SERVER.addPlayer("Dev", 2);
    }

    private TestHost() {
    }

    /** Spawns an NPC at x naming this Epic Fight config (null: none) on the server; the client gets its copy. */
    public static EntityCustomNpc spawn(String model, double x) {
        EntityCustomNpc npc = new EntityCustomNpc(SERVER.overworld());
        if (model != null) ((IDataDisplay) npc.display).cnpcef$setEFModel(ResourceLocation.parse(model));
        npc.setPos(x, 0, 0);
        SERVER.overworld().addFreshEntity(npc);
        return npc;
    }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T client(T entity) {
        return (T) Minecraft.getInstance().level.getEntity(entity.getId());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tick();
    }
}
