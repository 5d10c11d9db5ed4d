package top.ralmelor.example;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import org.lwjgl.glfw.GLFW;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.api.NpcCombatApi;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.mixin.impl.IMobCombatAI;

/**
 * The example host: does the game's part and no more. It loads the mods as NeoForge would, starts the stand-in
 * server and client over the example data pack, spawns NPCs, and lets an operator edit one through the NPC screens
 * and the combat workbench. The last open screen is written to a PNG.
 */
public final class ExampleHost {
    private ExampleHost() {
    }

    /** Arguments: the data pack folder (default example/pack), the PNG to write (default example.png). */
    public static void main(String[] args) throws Exception {
        Path pack = Path.of(args.length > 0 ? args[0] : "example/pack");
        Path png = Path.of(args.length > 1 ? args[1] : "example.png");
        ModLoader.load(Dist.CLIENT).forEach(mod -> say("loaded mod " + mod.getModId()));
        MinecraftServer server = new MinecraftServer(List.of(pack));
        server.start();
        say("NPC configs loaded: " + NpcPatchReloadListener.clientModels());
        ServerPlayer player = server.addPlayer("Dev", 2);

        EntityCustomNpc swordsman = spawn(server, "Swordsman", "example:swordsman", 3);
        spawn(server, "Villager", null, -3);
        spawn(server, "Stray", "example:missing", 6);
        server.tick();
        ResourceLocation controller = ResourceLocation.fromNamespaceAndPath("example", "director");
        say("acquire control of Swordsman: " + NpcCombatApi.acquireExternalControl(swordsman, controller));
        server.tick();
        say("  status on the client: " + NpcCombatApi.getStatus(client(swordsman)));
        say("release control of Swordsman: " + NpcCombatApi.releaseExternalControl(swordsman, controller));
        swordsman.setTarget(player);
        for (int tick = 0; tick < 40; tick++) server.tick();
        say("Swordsman fought the player: health " + player.getHealth());

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new GuiNpcStats(client(swordsman)));
        say("opened " + minecraft.screen.getClass().getSimpleName());
        type(((GuiBasic) minecraft.screen).getTextField(30), "8");
        type(((GuiBasic) minecraft.screen).getTextField(31), "1.5");
        minecraft.click(0, 0);
        clickButton(I18n.get("cnpcef.gui.workbench"));
        say("opened " + minecraft.screen.getClass().getSimpleName());
        clickButton(I18n.get("cnpcefaddon.workbench.page.presets"));
        minecraft.tick();
        minecraft.screenshot(png);
        say("wrote " + png.toAbsolutePath());
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        say("after the stats screen closed, Swordsman on the server: animation speed "
                + ((IDataDisplay) swordsman.display).cnpcef$getAnimSpeed() + ", NBT " + swordsman.display.save(new net.minecraft.nbt.CompoundTag()));
        server.stop();
    }

    private static EntityCustomNpc spawn(MinecraftServer server, String name, String model, double x) {
        EntityCustomNpc npc = new EntityCustomNpc(server.overworld());
        npc.display.name = name;
        if (model != null) ((IDataDisplay) npc.display).cnpcef$setEFModel(ResourceLocation.parse(model));
        npc.setPos(x, 0, 0);
        server.overworld().addFreshEntity(npc);
        say("spawned " + name + " (model " + model + "): " + NpcCombatApi.getStatus(npc));
        return npc;
    }

    private static EntityNPCInterface client(EntityNPCInterface npc) {
        return (EntityNPCInterface) Minecraft.getInstance().level.getEntity(npc.getId());
    }

    /** Clicks into a field, selects its text and types over it. */
    private static void type(AbstractWidget field, String text) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.click(field.getX() + 2, field.getY() + 2);
        minecraft.keyDown(GLFW.GLFW_KEY_LEFT_CONTROL);
        minecraft.pressKey(GLFW.GLFW_KEY_A);
        minecraft.keyUp(GLFW.GLFW_KEY_LEFT_CONTROL);
        minecraft.type(text);
    }

    /** Clicks the middle of the open screen's button with this label. */
    private static void clickButton(String label) {
        Minecraft minecraft = Minecraft.getInstance();
        for (var child : minecraft.screen.children()) {
            if (child instanceof Button button && button.getMessage().getString().equals(label)) {
                minecraft.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
                say("clicked " + label);
                return;
            }
        }
        throw new IllegalStateException("no button " + label + " on " + minecraft.screen);
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
