/*
 * Drives one scripted session from start to finish. It loads the mods, starts a server over the
 * given data pack, and spawns three NPCs. On the server it exercises external control, projectile
 * guarding, and death and revival. On the client it then works the stats screen and the combat
 * workbench through simulated clicks, drags, key presses and typing. Progress goes through say,
 * which appends to the shared LINES list and echoes to standard output. The clicking helpers tick
 * the client after acting, so the screen has caught up before the next lookup by label, workbench
 * key or list index.
 */
package top.ralmelor.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import org.lwjgl.glfw.GLFW;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.api.NpcCombatApi;
import top.ralmelor.common.AddonConfig;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.workbench.WorkbenchI18n;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * The example host: does the game's part and no more. It loads the mods as NeoForge would, starts the stand-in
 * server and client over the example data pack, spawns NPCs, and lets an operator edit one through the NPC screens
 * and the combat workbench. Each workbench page and dialog is written to a PNG beside the given one.
 */
public final class ExampleHost {
    /**
     * Shared by every call of run; run clears it on entry and returns List.copyOf, so a returned
     * list is not changed by a later run.
     */
    private static final List<String> LINES = new ArrayList<>();

    private ExampleHost() {
    }

    /** Arguments: the data pack folder (default example/pack), the PNG to write (default example.png). */
    public static void main(String[] args) throws Exception {
        // With one argument only the pack comes from it; the PNG keeps its default.
        run(Path.of(args.length > 0 ? args[0] : "example/pack"), Path.of(args.length > 1 ? args[1] : "example.png"));
    }

    /**
     * Plays the session over the pack; the PNG of the last screen goes to png, those of the workbench pages and
     * dialogs beside them, and the saved project and exported pack into a folder there. Returns the lines said.
     */
    public static List<String> run(Path pack, Path png) throws Exception {
        LINES.clear();
        // Each mod that ModLoader.load returns is reported by its id before the server starts.
        ModLoader.load(Dist.CLIENT).forEach(mod -> say("loaded mod " + mod.getModId()));
        MinecraftServer server = new MinecraftServer(List.of(pack));
        server.start();
        // Read only after start, since it reports the map that NpcPatchReloadListener fills from
        // the pack's npc_epicfight_mobpatch files.
        say("NPC configs loaded: " + NpcPatchReloadListener.clientModels());
        // The permission level 2 given here is the one restored after the non-operator refresh
        // near the end.
        ServerPlayer player = server.addPlayer("Dev", 2);

        // Three cases: a model id, no model (spawn then skips setEFModel), and an id with no
        // loaded config, which providerFor answers with no patch, so that NPC is configured but
        // not combat ready.
        EntityCustomNpc swordsman = spawn(server, "Swordsman", "example:swordsman", 3);
        EntityCustomNpc villager = spawn(server, "Villager", null, -3);
        spawn(server, "Stray", "example:missing", 6);
        server.tick();
        ResourceLocation controller = ResourceLocation.fromNamespaceAndPath("example", "director");
        // Control is acquired and released under the same example:director id; the tick between
        // lets the status reach the client copy read through client().
        say("acquire control of Swordsman: " + NpcCombatApi.acquireExternalControl(swordsman, controller));
        server.tick();
        say("  status on the client: " + NpcCombatApi.getStatus(client(swordsman)));
        say("release control of Swordsman: " + NpcCombatApi.releaseExternalControl(swordsman, controller));
        swordsman.setTarget(player);
        // Forty server ticks with the player as target let the Swordsman attack; the target is
        // cleared afterwards so it stays idle for the rest of the session.
        for (int tick = 0; tick < 40; tick++) server.tick();
        say("Swordsman fought the player: health " + player.getHealth());
        swordsman.setTarget(null);

        // The player guards, facing +z, as the Villager's projectile comes from there.
        PlayerPatch<?> guard = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        guard.setGuarding(true);
        player.setYRot(0);
        // The projectile is never added to the level; it only serves as the direct entity of the
        // damage source, with the Villager as its owner.
        EntityProjectile shot = new EntityProjectile(server.overworld());
        shot.setPos(player.getX(), player.getY(), player.getZ() + 2);
        // The same 2-damage hit is tried with the option on, then off; hurt returns whether damage
        // was applied, which the line reports as hit or blocked.
        for (boolean option : new boolean[] {true, false}) {
            AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES.set(option);
            boolean hit = player.hurt(player.damageSources().mobProjectile(shot, villager), 2);
            say("guard blocks NPC projectiles " + option + ": the Villager's shot " + (hit ? "hit" : "was blocked"));
        }
        // Put back to true, the default AddonConfig defines, so the session does not leave the
        // option changed.
        AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES.set(true);
        guard.setGuarding(false);

        // A respawn time of 1 with 1000 damage kills the Swordsman so that it can come back within
        // the wait loop below.
        swordsman.stats.respawnTime = 1;
        swordsman.hurt(server.overworld().damageSources().generic(), 1000);
        server.tick();
        say("Swordsman killed, on the client: " + NpcCombatApi.getStatus(client(swordsman)));
        // Waits at most 40 ticks for the server-side status to report ready; the extra tick after
        // it carries that status to the client before it is read.
        for (int tick = 0; tick < 40 && !NpcCombatApi.getStatus(swordsman).ready(); tick++) server.tick();
        server.tick();
        say("Swordsman revived, on the client: " + NpcCombatApi.getStatus(client(swordsman)));

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new GuiNpcStats(client(swordsman)));
        say("opened " + minecraft.screen.getClass().getSimpleName());
        // Fields 30 and 31 are looked up by id on the stats screen; their effect is only reported
        // at the end, after both screens are closed with Escape.
        type(((GuiBasic) minecraft.screen).getTextField(30), "8");
        type(((GuiBasic) minecraft.screen).getTextField(31), "1.5");
        minecraft.click(0, 0);
        // The game directory points at a workbench folder beside the PNG, so the workbench's saves
        // and exports land where the test looks for them.
        Path work = png.toAbsolutePath().resolveSibling("workbench");
        minecraft.gameDirectory = work.toFile();
        Path saved = work.resolve("cnpcef-workbench/cnpcef_new_combat.efblueprint.json"), zip = saved.resolveSibling("combat-datapack.zip");
        Path json = saved.resolveSibling("cnpcef_new_combat.json"), imported = saved.resolveSibling("cnpcef_cnpcef_new_combat.efblueprint.json");
        // Old outputs are deleted first, so the sizes and file checks reflect this run only.
        for (Path file : List.of(saved, zip, json, imported)) Files.deleteIfExists(file);
        clickButton(I18n.get("cnpcef.gui.workbench"));
        say("opened " + minecraft.screen.getClass().getSimpleName() + ", the server catalog loaded");
        // Applies the first catalog entry to the Swordsman; the model is then read back from the
        // server-side display.
        click(entry(widget("grid"), 0));
        clickButton(tr("apply"));
        say("Swordsman's model on the server: " + ((IDataDisplay) swordsman.display).cnpcef$getEFModel());
        shot(png, "presets");

        clickButton(tr("page.blueprint"));
        clickButton(tr("route.add"));
        AbstractWidget canvas = widget("canvas");
        // The first dropped node sits 40 and 90 pixels into the canvas; the second goes 70 pixels
        // below it.
        int x = canvas.getX() + 40, y = canvas.getY() + 90;
        drag(entry(widget("grid"), 1), x, y);
        // A skip of 1 clicks the second button labelled with the animations text rather than the
        // first.
        clickButton(tr("animations"), 1);
        // The first EditBox on the screen receives the search text; the tick after lets the grid
        // refilter before entry 0 is dragged.
        type(minecraft.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().get(), "combat/sword_auto1");
        minecraft.tick();
        drag(entry(widget("grid"), 0), x, y + 70);
        // Links the node already at 31,15 in the canvas to the condition, then the condition to
        // the animation; link adds the port offsets.
        link(canvas.getX() + 31, canvas.getY() + 15, x, y);
        link(x, y, x, y + 70);
        say("built a route: distance condition, then sword_auto1");
        click(new double[] {canvas.getX() + 60, canvas.getY() + 20});
        clickButton(tr("preview.route"));
        clickButton(tr("play"));
        for (int tick = 0; tick < 10; tick++) minecraft.tick();
        // A click 60 pixels above the bottom of the screen and 100 pixels into the canvas lands on
        // the timeline and seeks it.
        click(new double[] {canvas.getX() + 100, minecraft.screen.height - 60});
        say("previewed the route: played 10 ticks, then seeked on the timeline");
        shot(png, "blueprint");

        clickButton(tr("page.combos"));
        shot(png, "combos");
        clickButton(tr("undo"));
        // steps() rereads the numbered buttons after each change, so undo and redo show up as one
        // route step and then two.
        say("after undo the route shows " + steps());
        clickButton(tr("redo"));
        say("after redo the route shows " + steps());
        clickButton(tr("page.blueprint"));
        clickButton(tr("preview.options"));
        // The button is found by its current label, which reads off before the click.
        clickButton(tr("toggle", tr("skeleton"), tr("off")));
        type(widget("preview.speed"), "1.5");
        shot(png, "settings");
        clickButton(tr("done"));
        say("preview settings: skeleton on, speed 1.5");
        clickButton(tr("save"));
        shot(png, "dialog");
        clickButton(tr("confirm"));
        clickButton(tr("export_pack"));
        clickButton("Yes");
        clickButton(tr("confirm"));
        // Files.size throws if a file is missing, so this line also ends the run when save or
        // export wrote nothing.
        say("saved " + work.relativize(saved) + " (" + Files.size(saved) + " bytes), exported " + work.relativize(zip) + " (" + Files.size(zip) + " bytes)");
        clickButton(tr("page.files"));
        clickButton(tr("file.export_json"));
        clickButton("Yes");
        clickButton(tr("confirm"));
        clickButton(tr("file.format", "Epic Fight"));
        clickButton(tr("file.import"));
        // The path is typed into the focused field of the import dialog, then confirmed.
        minecraft.type(json.toString());
        clickButton(tr("confirm"));
        say("exported " + json.getFileName() + " and imported it as an Indestructible draft");
        clickButton(tr("page.combos"));
        // Opens the last listed step; steps() is called twice, so the list is rebuilt for the
        // index.
        clickButton(steps().get(steps().size() - 1));
        type(widget("search.nodes"), "biped");
        minecraft.tick();
        AbstractWidget library = widget("grid");
        // Scrolls by -1 with the pointer 20 pixels inside the library grid, which moves it down a
        // row.
        minecraft.scroll(library.getX() + 20, library.getY() + 20, -1);
        drag(entry(library, 0), canvas.getX() + 40, canvas.getY() + 30);
        say("scrolled the animation library down a row, dropped its first entry on the action");
        clickButton(tr("events"));
        click(entry(widget("grid"), 0));
        clickButton(tr("add"));
        AbstractWidget fields = widget("inspector");
        // fx and fy are offsets into the inspector. The click selects the command field, the drag
        // moves the time control from 4 to 100 pixels across at row 65, and the Left key steps it
        // back once.
        int fx = fields.getX() + 124, fy = fields.getY() + 4;
        minecraft.click(fx + 2, fy + 2);
        minecraft.type("say hit");
        minecraft.drag(fx + 4, fy + 65, fx + 100, fy + 65, 0, 4);
        minecraft.pressKey(GLFW.GLFW_KEY_LEFT);
        shot(png, "array");
        clickButton(tr("done"));
        say("time event added: command 'say hit', time dragged to the end, one step left");
        clickButton(tr("save"));
        clickButton(tr("confirm"));
        clickButton(tr("page.animations"));
        type(widget("search.animations"), "longsword_auto2");
        minecraft.tick();
        click(entry(widget("grid"), 0));
        clickButton(tr("animation.assign"));
        clickButton(tr("page.combos"));
        say("assigned longsword_auto2 to the action, the route shows " + steps());
        clickButton(tr("projects"));
        shot(png, "menu");
        // Picking the first project entry switches back to the first draft, and the edited draft
        // is saved under the imported file name.
        click(entry(widget("grid"), 0));
        say("saved " + work.relativize(imported) + ", switched back to the first draft");
        for (String page : List.of("config", "animations", "files", "validation")) {
            clickButton(tr("page." + page));
            shot(png, page);
        }

        // The level drops to 0 only for the refresh, so the catalog request is answered as for a
        // non-operator; the main PNG captures the result.
        player.setPermissionLevel(0);
        clickButton(tr("page.presets"));
        clickButton(tr("refresh"));
        player.setPermissionLevel(2);
        // The mouse is moved to the corner so hover does not change what is captured.
        minecraft.mouseMove(0, 0);
        minecraft.screenshot(png);
        say("as a non-operator refreshed the catalog; wrote " + png.toAbsolutePath());
        // Two Escape presses close the workbench and then the stats screen, after which the
        // server-side display is read and saved to NBT.
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        minecraft.pressKey(GLFW.GLFW_KEY_ESCAPE);
        say("after the stats screen closed, Swordsman on the server: animation speed "
                + ((IDataDisplay) swordsman.display).cnpcef$getAnimSpeed() + ", NBT " + swordsman.display.save(new CompoundTag()));
        server.stop();
        return List.copyOf(LINES);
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
        // Finds the client level's entity with the same id; it is null if the client has not
        // received it.
        return (EntityNPCInterface) Minecraft.getInstance().level.getEntity(npc.getId());
    }

    /** Clicks into a field, selects its text and types over it. */
    private static void type(AbstractWidget field, String text) {
        Minecraft minecraft = Minecraft.getInstance();
        // Clicks 2 pixels inside the top-left corner to focus the field; Ctrl+A then selects its
        // text so the typed text replaces it.
        minecraft.click(field.getX() + 2, field.getY() + 2);
        minecraft.keyDown(GLFW.GLFW_KEY_LEFT_CONTROL);
        minecraft.pressKey(GLFW.GLFW_KEY_A);
        minecraft.keyUp(GLFW.GLFW_KEY_LEFT_CONTROL);
        minecraft.type(text);
    }

    private static void clickButton(String label) {
        clickButton(label, 0);
    }

    /** Clicks the middle of the open screen's button with this label (the one after skip others), then ticks. */
    private static void clickButton(String label, int skip) {
        Minecraft minecraft = Minecraft.getInstance();
        for (var child : minecraft.screen.children()) {
            // skip-- runs only once the label matches, so with skip 1 the first match decrements
            // it to 0 and the second match is clicked.
            if (child instanceof Button button && button.getMessage().getString().equals(label) && skip-- == 0) {
                minecraft.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
                minecraft.tick();
                say("clicked " + label);
                return;
            }
        }
        // Failing here stops the session at the first step whose button is absent, naming the
        // screen that was open.
        throw new IllegalStateException("no button " + label + " on " + minecraft.screen);
    }

    private static String tr(String key, Object... args) {
        return WorkbenchI18n.tr(key, args);
    }

    /** The open screen's widget named by this workbench key. */
    private static AbstractWidget widget(String key) {
        // Matches by the widget's message text against the translated key; orElseThrow fails when
        // no widget matches.
        return Minecraft.getInstance().screen.children().stream().filter(child -> child instanceof AbstractWidget widget
                && widget.getMessage().getString().equals(tr(key))).map(AbstractWidget.class::cast).findFirst().orElseThrow();
    }

    /** The middle of a two-column list's entry. */
    private static double[] entry(AbstractWidget grid, int index) {
        // Two columns each get (width - 12) / 2 pixels, and rows are 24 pixels apart. For a width
        // of 212 the spacing is 100, so index 3 (column 1, row 1) gives x + 150 and y + 34.
        int spacing = (grid.getWidth() - 12) / 2;
        return new double[] {grid.getX() + index % 2 * spacing + spacing / 2.0, grid.getY() + index / 2 * 24 + 10};
    }

    private static void click(double[] at) {
        Minecraft.getInstance().click(at[0], at[1]);
        Minecraft.getInstance().tick();
    }

    private static void drag(double[] from, double toX, double toY) {
        // Ticks the client afterwards, as click does, so the drop has taken effect before the next
        // lookup.
        Minecraft.getInstance().drag(from[0], from[1], toX, toY, 0, 4);
        Minecraft.getInstance().tick();
    }

    /** Drags from the output port of the blueprint node at (fromX, fromY) onto the node at (toX, toY). */
    private static void link(double fromX, double fromY, double toX, double toY) {
        // The output port is taken as 116 and 20 pixels from the node's corner; the drop point is
        // 60 and 20 pixels into the target node.
        drag(new double[] {fromX + 116, fromY + 20}, toX + 60, toY + 20);
    }

    /** The numbered steps the combos page lists for its route. */
    private static List<String> steps() {
        // Only buttons whose text starts with a number, a dot and a space count, such as "2. Sword
        // Auto1".
        return Minecraft.getInstance().screen.children().stream().filter(child -> child instanceof Button button
                && button.getMessage().getString().matches("\\d+\\. .*")).map(child -> ((Button) child).getMessage().getString()).toList();
    }

    /** Writes the open screen, the mouse moved aside, to png-stem-name.png beside the PNG. */
    private static void shot(Path png, String name) {
        Minecraft.getInstance().mouseMove(0, 0);
        // For out/example.png and name menu this gives out/example-menu.png; a name without a .png
        // suffix is kept whole before the dash.
        Path file = png.resolveSibling(png.getFileName().toString().replaceFirst("\\.png$", "") + "-" + name + ".png");
        Minecraft.getInstance().screenshot(file);
        say("wrote " + file.getFileName());
    }

    private static void say(String line) {
        LINES.add(line);
        // Each line is both kept for the caller and printed with the [example] prefix.
        System.out.println("[example] " + line);
    }
}
