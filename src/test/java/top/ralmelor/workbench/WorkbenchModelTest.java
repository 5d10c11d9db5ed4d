/*
 * Exercises the workbench model end to end against files in a temporary folder: reading mob patch
 * JSON in three formats, opening entries into projects with a node graph, validating them, editing
 * with undo and redo, saving blueprints and exporting a zipped data pack. Each test builds its own
 * files and projects, so the tests share only the three JSON constants and the two helpers. Many
 * checks compare a project's nativeJson with the text it was read from or with an earlier export,
 * so a change in how the graph maps to JSON shows up as a failed round trip.
 */
package top.ralmelor.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkbenchModelTest {
    /**
     * One weapon category with one behavior series of two behaviors; the second animation ends in
     * auto2, which the validation check below reports as unknown.
     */
    private static final String EF = "{\"model\":\"epicfight:entity/biped\",\"isHumanoid\":true,\"faction\":null,\"combat_behavior\":[{\"weapon_categories\":[\"sword\"],\"style\":\"one_hand\",\"behavior_series\":[{\"weight\":1.0,\"cooldown\":20,\"behaviors\":[{\"animation\":\"epicfight:biped/combat/sword_auto1\",\"conditions\":[{\"predicate\":\"within_distance\",\"min\":0.0,\"max\":2.5}]},{\"animation\":\"epicfight:biped/combat/sword_auto2\"}]}]}]}";
    /**
     * Two series written straight into combat_behavior, the second with an empty behaviors array;
     * the first test expects four graph nodes from it.
     */
    private static final String IN = "{\"model\":\"epicfight:entity/biped\",\"combat_behavior\":[{\"weight\":2.0,\"behaviors\":[{\"animation\":\"epicfight:biped/combat/spear_auto1\",\"play_speed\":1.2},{\"guard\":20,\"parry\":true}]},{\"weight\":1.0,\"behaviors\":[]}]}";
    /**
     * Camel-case keys and a behaviour tree: root Opening leads to behavior a, whose nextBehaviors
     * are b and c; the first test also expects four nodes here.
     */
    private static final String CE = "{\"combatBehaviors\":[{\"weaponCategories\":[\"katana\"],\"style\":\"two_hand\",\"behaviorRoots\":[{\"rootName\":\"Opening\",\"weight\":1.0,\"firstBehaviors\":[{\"behaviorName\":\"a\",\"animation\":\"epicfight:biped/combat/katana_auto1\",\"nextBehaviors\":[{\"behaviorName\":\"b\",\"waitTime\":10},{\"behaviorName\":\"c\",\"animation\":\"epicfight:biped/combat/katana_auto2\"}]}]}]}]}";

    /**
     * Creates the parent folders first so nested data paths under the temp folder can be written,
     * and returns the path so a call can be used inline.
     */
    private static Path write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /**
     * Shorthand for a slash-separated JSON path lookup such as
     * "/combat_behavior/0/behaviors/0/animation".
     */
    private static JsonElement at(JsonObject json, String path) {
        return JsonPath.get(json, path);
    }

    @Test
    void readsEachFormatAndValidates(@TempDir Path dir) throws IOException {
        write(dir.resolve("data/ns/npc_epicfight_mobpatch/knight.json"), EF);
        write(dir.resolve("data/ns/advanced_mobpatch/brute.json"), IN);
        write(dir.resolve("data/ns/ce_mobpatch/duelist.json"), CE);
        // combat_behavior is an object instead of an array, so this file must come back as an
        // entry carrying an error rather than making read throw.
        write(dir.resolve("data/ns/npc_epicfight_mobpatch/broken.json"), "{\"combat_behavior\":{\"oops\":1}}");
        List<WorkbenchFiles.Entry> entries = WorkbenchFiles.read(dir, CombatFormat.EPIC_FIGHT);
        // The ids are namespace plus file name, in the order of the files' paths sorted
        // alphabetically: advanced_mobpatch, ce_mobpatch, then broken before knight.
        assertEquals(List.of("ns:brute", "ns:duelist", "ns:broken", "ns:knight"), entries.stream().map(WorkbenchFiles.Entry::id).toList());
        // The format comes from each file's folder; the EPIC_FIGHT argument does not override
        // advanced_mobpatch or ce_mobpatch.
        assertEquals(List.of(CombatFormat.INDESTRUCTIBLE, CombatFormat.COMBAT_EVOLUTION, CombatFormat.EPIC_FIGHT, CombatFormat.EPIC_FIGHT),
                entries.stream().map(WorkbenchFiles.Entry::format).toList());
        assertTrue(entries.get(2).error().startsWith("Cannot read the file"), entries.get(2).error());
        assertThrows(IllegalArgumentException.class, entries.get(2)::open);
        // Parallel to entries; index 2 is the broken file, which the loop below skips.
        String[] texts = {IN, CE, null, EF};
        String[] dirs = {"advanced_mobpatch/brute", "ce_mobpatch/duelist", null, "npc_epicfight_mobpatch/knight"};
        for (int i : new int[]{0, 1, 3}) {
            WorkbenchProject project = entries.get(i).open();
            // Each open builds a new graph, so two projects from one entry share no editing state.
            assertNotSame(project.graph, entries.get(i).open().graph);
            assertEquals(JsonParser.parseString(texts[i]), project.nativeJson());
            assertEquals("data/ns/" + dirs[i] + ".json", WorkbenchFiles.nativePath(project));
        }
        WorkbenchProject brute = entries.get(0).open(), duelist = entries.get(1).open(), knight = entries.get(3).open();
        assertEquals(4, brute.graph.nodes.size());
        assertEquals(4, duelist.graph.nodes.size());
        // The predicate says which animation ids exist and the flag whether CombatEvolution counts
        // as installed; with every id accepted this patch has no problems.
        assertEquals(List.of(), WorkbenchValidation.check(brute, id -> true, false));
        assertEquals(List.of("Unknown animation epicfight:biped/combat/sword_auto2."), WorkbenchValidation.check(knight, id -> !id.endsWith("auto2"), false));
        // With the flag false, a COMBAT_EVOLUTION project reports only the missing-mod error; with
        // it true, the same project passes.
        assertEquals(List.of(WorkbenchI18n.tr("error.ce_missing")), WorkbenchValidation.check(duelist, id -> true, false));
        assertEquals(List.of(), WorkbenchValidation.check(duelist, id -> true, true));
        assertEquals("CombatEvolution is not installed, so this format cannot be used.", WorkbenchI18n.tr("error.ce_missing"));
    }

    @Test
    void projectLifecycleAsTheScreenRunsIt(@TempDir Path dir) throws IOException {
        WorkbenchProject p = WorkbenchProject.create();
        assertFalse(p.dirty());
        NativeAdapter adapter = NativeAdapter.of(p.format);
        // Slots for the route, condition and action ids, in an array because the lambdas cannot
        // assign locals; the loop fills slot 1 first, then slot 2.
        String[] id = new String[3];
        p.edit(() -> id[0] = adapter.newRoute(p.document, p.graph).id);
        for (String type : new String[]{"距离条件", "攻击动画"}) {
            p.edit(() -> {
                // A type ending in 条件 becomes a CONDITION node, any other an ACTION node, each
                // placed at x 100, y 0.
                CombatGraph.Node node = p.graph.add(type.endsWith("条件") ? CombatGraph.Kind.CONDITION : CombatGraph.Kind.ACTION, adapter.action(type), 100, 0);
                node.name = type;
                id[id[1] == null ? 1 : 2] = node.id;
            });
        }
        // The new action has no animation yet, so validation must name it.
        List<String> problems = WorkbenchValidation.check(p, a -> true, false);
        assertTrue(problems.contains("Attack animation: no animation is chosen."), problems.toString());
        p.edit(() -> {
            p.graph.connect(id[0], id[1]);
            p.graph.connect(id[1], id[2]);
        });
        // Linking the action back to the condition would close a loop, so connect throws out of
        // edit; the undo counts below show the failed edit left no undo step.
        assertThrows(IllegalArgumentException.class, () -> p.edit(() -> p.graph.connect(id[2], id[1])));
        // checkpoint before and changed after is the way to record a change made to node data
        // outside edit; together they form one undo step.
        p.checkpoint();
        JsonPath.set(p.graph.nodes.get(id[2]).data, "/animation", new JsonPrimitive("epicfight:biped/combat/sword_auto1"));
        p.changed();
        assertEquals(List.of(), WorkbenchValidation.check(p, a -> true, false));
        JsonObject exported = p.nativeJson();
        // The condition chained ahead of the action lands in the conditions of the same native
        // behavior that carries the action's animation.
        assertEquals("within_distance", at(exported, "/combat_behavior/0/behaviors/0/conditions/0/predicate").getAsString());
        assertEquals("epicfight:biped/combat/sword_auto1", at(exported, "/combat_behavior/0/behaviors/0/animation").getAsString());
        p.undo();
        // After one undo the animation is back to an empty string; the "?" default would mean the
        // field was absent.
        assertEquals("", JsonPath.text(p.graph.nodes.get(id[2]).data, "animation", "?"));
        // The second undo reverts the two connect calls, which were one edit.
        p.undo();
        assertTrue(p.graph.edges.isEmpty());
        p.redo();
        p.redo();
        assertEquals(exported, p.nativeJson());
        // Redo does not clear dirty; only markSaved does.
        assertTrue(p.dirty());

        Path saved = dir.resolve("p.efblueprint.json");
        WorkbenchFiles.save(saved, p.toJson(), false);
        p.markSaved();
        assertFalse(p.dirty());
        // A single blueprint file can be read directly; its own content decides the project, so
        // toJson matches the saved one.
        WorkbenchFiles.Entry entry = WorkbenchFiles.read(saved, CombatFormat.INDESTRUCTIBLE).get(0);
        WorkbenchProject q = entry.open();
        assertEquals(p.toJson(), q.toJson());
        assertFalse(q.dirty());
        q.edit(() -> q.id = "ns:second");
        // reset returns to the last saved state, dropping the id change and the dirty flag.
        q.reset();
        assertEquals(p.id, q.id);
        assertFalse(q.dirty());
        // Leaves q with its own id so the pack below holds two different files.
        q.edit(() -> q.id = "ns:second");

        Path file = dir.resolve("out/new_combat.json");
        WorkbenchFiles.save(file, p.nativeJson(), false);
        WorkbenchFiles.Entry imported = WorkbenchFiles.read(file, CombatFormat.EPIC_FIGHT).get(0);
        // A native file outside any data folder is read with namespace cnpcef and its file name as
        // the id.
        assertEquals("cnpcef:new_combat", imported.id());
        assertEquals(exported, imported.open().nativeJson());
        Path zip = dir.resolve("pack.zip");
        // Two projects with the same id cannot share a pack, and the failed export must not leave
        // a zip behind.
        assertThrows(IllegalArgumentException.class, () -> WorkbenchFiles.exportPack(zip, List.of(p, p), false));
        assertFalse(Files.exists(zip));
        WorkbenchFiles.exportPack(zip, List.of(p, q), false);
        try (var fs = FileSystems.newFileSystem(zip)) {
            // The pack carries a pack.mcmeta with pack_format 48.
            assertEquals(48, at(JsonParser.parseString(Files.readString(fs.getPath("pack.mcmeta"))).getAsJsonObject(), "/pack/pack_format").getAsInt());
            List<WorkbenchFiles.Entry> packed = WorkbenchFiles.read(fs.getPath("/"), CombatFormat.INDESTRUCTIBLE);
            assertEquals(List.of("cnpcef:new_combat", "ns:second"), packed.stream().map(WorkbenchFiles.Entry::id).toList());
            // q differs from p only in id, so its native JSON equals the earlier export.
            assertEquals(exported, packed.get(1).open().nativeJson());
        }
    }

    @Test
    void rulesTheScreenReliesOn(@TempDir Path dir) throws IOException {
        JsonObject doc = JsonParser.parseString("{\"isHumanoid\":true,\"combat_behavior\":[]}").getAsJsonObject();
        // For an existing key the array itself comes back, so adding to it edits the document.
        assertSame(doc.get("combat_behavior"), JsonPath.array(doc, "combat_behavior"));
        // A missing key gives a detached new array; adding to it does not create the key.
        JsonPath.array(doc, "missing").add(1);
        assertFalse(doc.has("missing"));
        // child escapes the segment as in JSON Pointer, "/" as "~1" and "~" as "~0", and set
        // creates the missing object x.
        JsonPath.set(doc, JsonPath.child("/x", "a/b~c"), new JsonPrimitive(1));
        // The empty combat_behavior array has no leaves, so only the two scalar paths appear.
        assertEquals(List.of("/isHumanoid", "/x/a~1b~0c"), JsonPath.leaves(doc));
        assertEquals(1, doc.getAsJsonObject("x").get("a/b~c").getAsInt());
        doc.remove("x");

        // The npc_epicfight_mobpatch folder makes this an Epic Fight project despite the
        // INDESTRUCTIBLE argument, as the behavior_series path below confirms.
        WorkbenchProject p = WorkbenchFiles.parse("data/ns/npc_epicfight_mobpatch/h.json", "t", doc.toString(), CombatFormat.INDESTRUCTIBLE).open();
        NativeAdapter adapter = NativeAdapter.of(p.format);
        p.edit(() -> {
            CombatGraph.Node route = adapter.newRoute(p.document, p.graph), action = p.graph.add(CombatGraph.Kind.ACTION, adapter.action("攻击动画"), 0, 0);
            action.data.addProperty("animation", "a:b");
            p.graph.connect(route.id, action.id);
        });
        assertEquals("a:b", at(p.nativeJson(), "/combat_behavior/0/behavior_series/0/behaviors/0/animation").getAsString());

        assertEquals("data/ns/npc_epicfight_mobpatch/h.json", WorkbenchFiles.nativePath(p));
        // A malformed id, a folder of another format and a nested folder each make nativePath
        // throw inside edit; the asserts after it show edit restores id and directory.
        for (String[] bad : new String[][]{{"Bad Id", p.directory}, {"ns:h", "ce_mobpatch"}, {"ns:h", "npc_epicfight_mobpatch/x"}}) {
            assertThrows(IllegalArgumentException.class, () -> p.edit(() -> {
                p.id = bad[0];
                p.directory = bad[1];
                WorkbenchFiles.nativePath(p);
            }));
            assertEquals("ns:h", p.id);
            assertEquals("npc_epicfight_mobpatch", p.directory);
        }
        p.edit(() -> {
            // An id without a namespace is placed under minecraft.
            p.id = "h2";
            p.directory = "epicfight_mobpatch";
        });
        assertEquals("data/minecraft/epicfight_mobpatch/h2.json", WorkbenchFiles.nativePath(p));

        Path file = write(dir.resolve("a.json"), "old");
        // Without the overwrite flag neither save nor exportPack replaces an existing file, and
        // its text stays as it was.
        assertThrows(FileAlreadyExistsException.class, () -> WorkbenchFiles.save(file, p.toJson(), false));
        assertThrows(FileAlreadyExistsException.class, () -> WorkbenchFiles.exportPack(file, List.of(p), false));
        assertEquals("old", Files.readString(file));
        WorkbenchFiles.save(file, p.nativeJson(), true);
        assertEquals(p.nativeJson(), JsonParser.parseString(Files.readString(file)));
    }
}
