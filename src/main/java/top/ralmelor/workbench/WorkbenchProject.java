package top.ralmelor.workbench;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * One workbench draft: the native document, its graph, where it belongs in a data pack, the
 * preview options, and an undo history of whole-project snapshots.
 */
public final class WorkbenchProject {
    /** Pretty, with nulls kept, so a document survives a save unchanged. */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    public CombatFormat format;
    /** The data-pack directory, one of the format's two. */
    public String directory;
    public String id;
    public String source;
    /**
     * The native document. The arrays at the graph's slots are rewritten from the graph by
     * nativeJson().
     */
    public JsonObject document;
    public CombatGraph graph;
    public JsonObject preview;
    /** Rises with every change, undo and redo. */
    public long revision;
    private final Deque<JsonObject> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    /** The state at the last open or save; dirty() compares against it. */
    private JsonObject saved;
    private long checked = -1;
    private boolean dirty;

    private WorkbenchProject() {}

    /** A new Epic Fight NPC config with no routes yet. */
    public static WorkbenchProject create() {
        JsonObject document = new JsonObject();
        document.addProperty("model", "epicfight:entity/biped");
        document.addProperty("armature", "epicfight:entity/biped");
        document.addProperty("isHumanoid", false);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("impact", 0.5);
        attributes.addProperty("armor_negation", 0.0);
        attributes.addProperty("max_strikes", 1);
        document.add("attributes", attributes);
        document.add("combat_behavior", new JsonArray());
        return of(CombatFormat.EPIC_FIGHT, CombatFormat.EPIC_FIGHT.npcDirectory, "cnpcef:new_combat", "新建工作副本", document);
    }

    /** A project over a native document, its graph read by the format's adapter. */
    static WorkbenchProject of(CombatFormat format, String directory, String id, String source, JsonObject document) {
        WorkbenchProject project = new WorkbenchProject();
        project.format = format;
        project.directory = directory;
        project.id = id;
        project.source = source;
        project.document = document;
        project.graph = NativeAdapter.of(format).read(document);
        project.preview = new JsonObject();
        project.saved = project.toJson();
        return project;
    }

    /** Reads what toJson wrote; a malformed project is an IllegalArgumentException. */
    public static WorkbenchProject fromJson(JsonObject json) {
        WorkbenchProject project = new WorkbenchProject();
        try {
            project.restore(json);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("file.invalid_project", exception.getMessage()), exception);
        }
        project.saved = project.toJson();
        return project;
    }

    /** A detached snapshot; the "workbench" member marks a project file. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("workbench", 1);
        json.addProperty("format", format.name());
        json.addProperty("directory", directory);
        json.addProperty("id", id);
        json.addProperty("source", source);
        json.add("document", document.deepCopy());
        json.add("graph", graph.toJson());
        json.add("preview", preview.deepCopy());
        return json;
    }

    private void restore(JsonObject json) {
        format = CombatFormat.valueOf(json.get("format").getAsString());
        directory = json.get("directory").getAsString();
        id = json.get("id").getAsString();
        source = json.get("source").getAsString();
        document = json.getAsJsonObject("document").deepCopy();
        // Copied first: the graph reader keeps the node data objects it is given.
        graph = CombatGraph.fromJson(json.getAsJsonObject("graph").deepCopy());
        preview = json.has("preview") ? json.getAsJsonObject("preview").deepCopy() : new JsonObject();
    }

    /**
     * Runs the action as one undo step. If it throws after changing something, the project is
     * put back as it was (as new objects); either way the exception passes on.
     */
    public void edit(Runnable action) {
        JsonObject before = toJson();
        try {
            action.run();
        } catch (RuntimeException exception) {
            if (!toJson().equals(before)) restore(before);
            throw exception;
        }
        undo.push(before);
        redo.clear();
        changed();
    }

    /** Records the current state as an undo step before a change made in place. */
    public void checkpoint() {
        undo.push(toJson());
        redo.clear();
    }

    /** Marks an in-place change. */
    public void changed() {
        revision++;
    }

    public void undo() {
        step(undo, redo);
    }

    public void redo() {
        step(redo, undo);
    }

    /** Goes back to the last opened or saved state, as an undoable edit. */
    public void reset() {
        edit(() -> restore(saved));
    }

    public boolean dirty() {
        if (checked != revision) {
            dirty = !toJson().equals(saved);
            checked = revision;
        }
        return dirty;
    }

    public void markSaved() {
        saved = toJson();
        checked = -1;
    }

    /** The native JSON the project exports: the document with the graph written back into it. */
    public JsonObject nativeJson() {
        return NativeAdapter.of(format).write(document, graph, format);
    }

    /** Snapshots equal to the current state are skipped, so a checkpoint without a change costs no step. */
    private void step(Deque<JsonObject> from, Deque<JsonObject> to) {
        JsonObject current = toJson();
        while (!from.isEmpty()) {
            JsonObject state = from.pop();
            if (!state.equals(current)) {
                to.push(current);
                restore(state);
                changed();
                return;
            }
        }
    }
}
