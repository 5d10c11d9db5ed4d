/*
 * A client screen for editing NPC combat configurations as node graphs, keeping several open
 * drafts and switching between seven pages: config, presets, blueprint, combos, animations, files
 * and validation. Every edit goes through WorkbenchProject.edit, and changes to layout or state
 * set a rebuild flag. The next tick then runs init() again, which recreates every widget for the
 * current page. One CombatPreview at a time plays the chosen route or animation, and its time,
 * camera and loop state are saved per project under a session key so a rebuild can restore them.
 * Server data packs are listed and read through numbered, chunked request and reply messages, and
 * a reply is used only if its token matches the latest request.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityNPCInterface;

import org.lwjgl.glfw.GLFW;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.common.network.WorkbenchNetwork;
import top.ralmelor.workbench.CombatFormat;
import top.ralmelor.workbench.CombatGraph;
import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.NativeAdapter;
import top.ralmelor.workbench.WorkbenchFiles;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;
import top.ralmelor.workbench.WorkbenchValidation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.data.reloader.MobPatchReloadListener;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.registry.entries.EpicFightConditions;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Only the active draft's project is edited. Other drafts keep their own project, canvas view and
 * selection until they are picked again from the project menu.
 */
public final class CombatWorkbenchScreen extends WorkbenchScreen {
    /**
     * Page keys indexed by page number. The page field and the switch in init() use these same
     * indices: 0 config, 1 presets, 2 blueprint, 3 combos, 4 animations, 5 files, 6 validation.
     */
    private static final String[] PAGES = {"page.config", "page.presets", "page.blueprint", "page.combos", "page.animations", "page.files", "page.validation"};
    /**
     * Maps each navigation button slot to a page index, so the first button opens presets (1), the
     * second config (0), the third combos (3) and the fourth blueprint (2). render() walks the
     * same array to find which slot to highlight.
     */
    private static final int[] NAV_ORDER = {1, 0, 3, 2, 4, 5, 6};
    private final Screen parent;
    private final EntityNPCInterface npc;
    /**
     * Called with a resource id only after applyLoadedConfig has checked that the id names a model
     * loaded on the client and an unedited server snapshot.
     */
    private final Consumer<String> applyConfig;

    /**
     * One row of the preset or file list. A server entry has a null local and a name like
     * "ns:dir/rest.json". A locally imported or already fetched file carries its parsed
     * WorkbenchFiles.Entry in local.
     */
    private record Catalog(String name, String source, WorkbenchFiles.Entry local) {
        CombatFormat format() {
            // For server entries the format comes from the first path segment after the colon. For
            // example "ns:dir/a/b.json" gives "dir" to forDirectory, and INDESTRUCTIBLE is used
            // when no format claims that directory.
            return local != null ? local.format() : CombatFormat.forDirectory(name.substring(name.indexOf(':') + 1).split("/", 2)[0]).orElse(CombatFormat.INDESTRUCTIBLE);
        }

        String resourceId() {
            // Server ids drop the first directory and the ".json" suffix. For example
            // "ns:dir/a/b.json" keeps "ns:" and then "a/b.json" without its suffix, giving
            // "ns:a/b".
            return local != null ? local.id() : name.substring(0, name.indexOf(':') + 1) + name.substring(name.indexOf('/') + 1).replace(".json", "");
        }

        /**
         * True only for server entries in Epic Fight format that sit under that format's NPC
         * directory and whose resource id is among the models NpcPatchReloadListener has loaded on
         * the client. Such entries can be applied without editing.
         */
        boolean applicable() {
            return local == null && format() == CombatFormat.EPIC_FIGHT
                    && name.contains(":" + format().npcDirectory + "/")
                    && NpcPatchReloadListener.clientModels().contains(ResourceLocation.tryParse(resourceId()));
        }
    }

    /**
     * Per-draft editor state. The canvas view and node selection are kept here, not on the screen,
     * so switching drafts restores where each one was.
     */
    private static final class Draft {
        final WorkbenchProject project;
        /**
         * Pan and zoom of the blueprint canvas. focusNode writes its x and y, and BlueprintCanvas
         * reads them.
         */
        final BlueprintCanvas.View view = new BlueprintCanvas.View();
        /**
         * Ids of all nodes picked on the canvas, kept in insertion order. Copy, delete, group and
         * compare act on this set, while selection names the single node that the inspector and
         * preview use.
         */
        final Set<String> selected = new LinkedHashSet<>();
        /**
         * Set only for documents that arrived from a server reply in the format's NPC directory.
         * Only such drafts may be applied to the NPC.
         */
        final boolean serverLoaded;
        final String serverResource;
        /**
         * A deep copy of the document taken at load time. applyLoadedConfig compares the current
         * native JSON with it, and applying is refused once the config has been edited.
         */
        final JsonObject serverDocument;
        /**
         * Id of the focused node, or empty for the document itself. inspected() then falls back to
         * the project's root JSON.
         */
        String selection = "";
        /**
         * Set by the first successful save, after which a plain save writes here without asking
         * for a path.
         */
        Path savedPath;
        Draft(WorkbenchProject project) {
            this(project, false);
        }

        Draft(WorkbenchProject project, boolean serverLoaded) {
            this.project = project;
            this.serverLoaded = serverLoaded;
            this.serverResource = serverLoaded ? project.id : "";
            this.serverDocument = serverLoaded ? project.document.deepCopy() : null;
        }
    }

    /**
     * Never empty: the constructor adds a blank draft, and closing the last draft replaces it with
     * a new one, so drafts.get(activeDraft) is always valid.
     */
    private final List<Draft> drafts = new ArrayList<>();
    /**
     * Server entries (local == null) are replaced as a group whenever an index reply arrives,
     * while imported local files stay until the screen closes.
     */
    private final List<Catalog> catalog = new ArrayList<>();
    /**
     * Search text keyed by page index, so each page keeps its own filter across rebuilds and page
     * switches.
     */
    private final Map<Integer, String> searches = new HashMap<>();
    /**
     * Saved playback state per project object. An IdentityHashMap keys it by instance, so two
     * drafts with equal content still keep separate preview sessions.
     */
    private final Map<WorkbenchProject, JsonObject> previewStates = new IdentityHashMap<>();
    /**
     * Snapshot of every registered animation id, sorted as strings. It is taken once in the
     * constructor and filtered by search and type on the animation pages.
     */
    private final List<String> animationIds;
    /**
     * When the Combat Evolution mod is absent, entries in that format are hidden and the import
     * format cycle skips it.
     */
    private final boolean ceLoaded = ModList.get().isLoaded("combat_evolution");
    /**
     * requestToken increases with every server request, and receive() drops any reply carrying an
     * older token, so a slow answer cannot overwrite a newer selection.
     */
    private int page = 1, activeDraft, listOffset, navWidth, bodyX, bodyWidth, selectedBranch, requestToken;
    /**
     * rebuild is the deferred init() request and mouseDown holds it back while a button is
     * pressed. opened makes the catalog request happen on the first init() only.
     */
    private boolean drawer = true, rebuild, mouseDown, timelineDragging, opened;
    private boolean libraryAnimations, showNodeJson, showConfigJson;
    private boolean requestedPreset;
    private int configSection, comboOffset, timelineX;
    private WorkbenchProject presetProject;
    private Draft presetDraft;
    private boolean onlyApplicablePresets = true;
    private Catalog selectedPreset;
    private String comboRoute = "";
    private boolean canvasDragging, modelDragging;
    /**
     * Project revision the preview was last built from. tick() reloads the route when the
     * project's revision moves past it.
     */
    private long previewRevision;
    /**
     * Key of the current preview session (see previewKey). closePreview stores it with the saved
     * state so that createPreview can tell whether the state still fits.
     */
    private String previewSessionKey = "";
    private CombatFormat importFormat = CombatFormat.EPIC_FIGHT;
    /**
     * animationReturnPage and animationReturnOffset remember the page and list scroll to restore
     * when leaving the animation page. comparisonRoute cycles through the selected routes in the
     * compare menu action.
     */
    private int libraryOffset, comparisonRoute, animationReturnPage = 2, animationReturnOffset;
    private WorkbenchGrid libraryGrid;
    private String status = "";
    private String previewError = "";
    /**
     * Name of a template or animation picked from the library grid and being dragged.
     * mouseReleased drops or previews it and then clears both.
     */
    private String draggingTemplate = "", draggingAnimation = "";
    /**
     * The animation filter holds one of three fixed literals, which animationPage cycles through
     * and filteredAnimations compares against. previewAnimationId is the animation chosen in the
     * library, and empty means the selected node's animation is used.
     */
    private String animationFilter = "全部", previewAnimationId = "";
    /**
     * Reassembly buffer for a chunked server reply, sized from the first chunk's count and null
     * between replies.
     */
    private String[] chunks;
    /**
     * Source label and preset flag of the entry whose content was last requested. receive() uses
     * them to rebuild the Catalog entry once the content arrives.
     */
    private String requestedSource = "";
    private BlueprintCanvas canvas;
    private PropertyInspector inspector;
    private CombatPreview preview;
    private WorkbenchProject previewOwner;
    private EditBox search;
    /**
     * A standalone graph copied from the current selection, together with the format it came from.
     * Pasting into a project of another format is refused.
     */
    private CombatGraph clipboard;
    private CombatFormat clipboardFormat;
    /**
     * jsonRevision starts at -1, below any real revision, so the first jsonPreview call always
     * renders.
     */
    private long jsonRevision = -1;
    private WorkbenchProject jsonProject;
    private String jsonText = "";

    public CombatWorkbenchScreen(Screen parent, EntityNPCInterface npc, Consumer<String> applyConfig) {
        super(Component.translatable("cnpcefaddon.workbench.title"));
        this.parent = parent;
        this.npc = npc;
        this.applyConfig = applyConfig;
        drafts.add(new Draft(WorkbenchProject.create()));
        // Collects every animation id through a match-all predicate, turns the keys into strings
        // and sorts them so the library lists are stable between rebuilds.
        animationIds = AnimationManager.getInstance().getAnimations(animation -> true).keySet().stream().map(Object::toString).sorted().toList();
    }

    /**
     * Every page edits through these accessors, so changing activeDraft is enough to switch the
     * whole screen to another draft.
     */
    private Draft draft() { return drafts.get(activeDraft); }
    private WorkbenchProject project() { return draft().project; }
    /**
     * Null when nothing is selected or when the selected id has been removed from the graph, for
     * example by undo or delete.
     */
    private CombatGraph.Node node() { return project().graph.nodes.get(draft().selection); }
    /**
     * The JSON the inspector edits: the focused node's data, or the whole document when no node is
     * focused.
     */
    private JsonObject inspected() { return node() == null ? project().document : node().data; }
    /**
     * A null message, such as an exception without text, is replaced by the generic unknown-error
     * string so the status line never shows "null".
     */
    private void message(String text) { status = text == null ? WorkbenchI18n.tr("error.unknown") : text; }
    /**
     * Every user action runs through this. A RuntimeException becomes the status message instead
     * of escaping into the game loop, and a rebuild is scheduled so widgets show the state the
     * failed action left behind.
     */
    private void run(Runnable action) { try { action.run(); } catch (RuntimeException exception) { message(exception.getMessage()); refresh(); } }
    /**
     * Commits text still pending in the property inspector. A false result means the text was not
     * accepted, and callers then skip their action so it is not lost or applied out of order.
     */
    private boolean flush() { return inspector == null || inspector.flush(); }
    /**
     * Only sets a flag. The widgets are rebuilt on the next tick, which makes it safe to call from
     * inside widget callbacks.
     */
    private void refresh() { rebuild = true; }

    /**
     * Each toolbar button first flushes the inspector and runs its action only if that succeeds,
     * all inside run() so errors become status text.
     */
    private void button(int x, int y, int w, String text, Runnable action) {
        addRenderableWidget(WorkbenchStyle.button(x, y, w, text, () -> run(() -> {
            if (flush()) action.run();
        })));
    }

    private void text(int x, int y, int w, int h, Supplier<String> value) {
        addRenderableWidget(new WorkbenchText(font, x, y, w, h, value));
    }

    /**
     * Rebuilds the whole screen for the current page. It runs on open, on resize and from tick()
     * whenever a rebuild was requested.
     */
    @Override protected void init() {
        super.init();
        // Closing the preview first saves its time, camera and loop under the project so
        // createPreview can restore them after the rebuild.
        closePreview();
        clearWidgets();
        // Drops references to the old widgets so no handler reaches a widget from the previous
        // layout. timelineX = -1 hides the timeline unless the new page sets it.
        canvas = null; inspector = null; search = null; libraryGrid = null; rebuild = false; timelineX = -1;
        // The drawer shows text labels only when it is open and the window is at least 720 wide.
        // Otherwise the strip is 30 wide and the nav buttons show numbers.
        navWidth = drawer && width >= 720 ? 112 : 30;
        bodyX = navWidth + 8; bodyWidth = width - bodyX - 8;
        button(5, 7, navWidth - 10, drawer?"«" : "»", () -> { drawer = !drawer; refresh(); });
        for (int index = 0; index < NAV_ORDER.length; index++) {
            int target = NAV_ORDER[index];
            button(5, 48 + index * 25, navWidth - 10, navWidth > 30 ? WorkbenchI18n.tr(PAGES[target]) : String.valueOf(index + 1), () -> {
                // Entering the animation page from another page records where to return.
                // Re-clicking it while already there does not overwrite that.
                if (target == 4 && page != 4) { animationReturnPage = page; animationReturnOffset = listOffset; }
                page = target;
                // Clears the library pick so the animation page starts on the selected node's own
                // animation.
                if (target == 4) previewAnimationId = "";
                listOffset = 0; status = ""; refresh();
            });
        }
        button(5, height - 28, navWidth - 10, navWidth > 30?WorkbenchI18n.tr("back.npc"): "←", this::onClose);
        // The draft toolbar is hidden on the presets page, which has its own apply and copy
        // buttons.
        int x = bodyX; if (page != 1) {
            button(x, 43, 68, WorkbenchI18n.tr("new"), () -> {
                drafts.add(new Draft(WorkbenchProject.create())); activeDraft = drafts.size() - 1;
                page = 2; refresh();
            });
            button(x + 72, 43, 50, WorkbenchI18n.tr("copy"),this::copyProject);
            button(x + 126, 43, 36, WorkbenchI18n.tr("undo"), () -> history(false));
            button(x + 166, 43, 36, WorkbenchI18n.tr("redo"), () -> history(true));
            button(x + 206, 43, 68, WorkbenchI18n.tr("save"), () -> saveProject(false));
            button(x + 278, 43, 48, WorkbenchI18n.tr("save_as"), () -> saveProject(true));
            button(x + 330, 43, 82, WorkbenchI18n.tr("export_pack"), () -> export(true));
            button(x + 416, 43, 96, WorkbenchI18n.tr("select_apply"), () -> { page = 1; listOffset = 0; refresh(); });
            button(x + 516, 43, 58, WorkbenchI18n.tr("projects"),this::projectMenu);
            // The reset button would end at bodyX + 644, so it is added only when the body is
            // wider than 635.
            if (bodyWidth > 635) button(x + 578, 43, 66, WorkbenchI18n.tr("reset"), () -> confirm(WorkbenchI18n.tr("reset.confirm"), () -> { project().reset(); refresh(); }));
        }
        if (page == 0) configPage();
        else if (page == 1) presetPage();
        else if (page == 2) graphPage();
        else if (page == 3) comboPage();
        else if (page == 4) animationPage(); else if (page == 5) filePage(); else validationPage();
        // The network receiver is pointed at this screen on every init, because another workbench
        // screen opened in between may have replaced it.
        WorkbenchNetwork.receiver = this::receive;
        // The catalog index is requested only on the first init, not on every rebuild.
        if (!opened) { opened = true; requestIndex(); }
    }

    private void searchBox(int x, int y, int w, String hint) {
        search = addRenderableWidget(new EditBox(font, x, y, w, 18, Component.literal(hint)));
        search.setHint(Component.literal(font.plainSubstrByWidth(hint, search.getInnerWidth())));
        search.setTooltip(Tooltip.create(Component.literal(hint)));
        search.setMaxLength(512);
        // Restores the filter saved for this page so the text survives the rebuild that every
        // keystroke triggers.
        search.setValue(searches.getOrDefault(page, ""));
        // Any change resets both list scroll offsets to the top and rebuilds, since the filtered
        // lists change size.
        search.setResponder(value -> { searches.put(page, value); listOffset = 0; libraryOffset = 0; refresh(); });
    }

    /**
     * After undo or redo, selected ids of nodes that no longer exist are dropped and a dangling
     * focus is cleared. The inspector is discarded, so its next flush cannot write the pre-undo
     * text back.
     */
    private void history(boolean redo) { closePreview(); if (redo) project().redo(); else project().undo(); draft().selected.retainAll(project().graph.nodes.keySet()); if (node() == null) draft().selection = ""; inspector = null; refresh(); }

    private void configPage() {
        // The config page uses at most 760 pixels of the body width.
        int x = bodyX, w = Math.min(760, bodyWidth);
        String[] sections = {WorkbenchI18n.tr("model"), WorkbenchI18n.tr("section.attributes"), WorkbenchI18n.tr("section.motions"), WorkbenchI18n.tr("section.weapons"), WorkbenchI18n.tr("section.all")};
        // Five section tabs. The active one is marked with a bullet, and index 4 shows every
        // field.
        for (int i = 0; i < sections.length; i++) { int section = i; button(x + i * 86, 74, 82, (configSection == i ? "● " : "") + sections[i], () -> { configSection = section; refresh(); }); }
        // With the JSON panel shown, the inspector keeps 155 pixels free at the bottom instead of
        // 58.
        int bottom = showConfigJson ? height - 155 : height - 58;
        inspector = addRenderableWidget(new PropertyInspector(font, x, 104, w, bottom - 110, project(), () -> project().document, this::message));
        // Leaf paths are filtered per section and passed without their leading slash. Section 0
        // keeps top-level fields only, so "/name" becomes "name" while "/attributes/x" is
        // excluded. Sections 1 and 2 match attribute and motion prefixes, and the default branch
        // (section 3) matches combat behavior prefixes.
        if (configSection != 4)inspector.onlyFields(JsonPath.leaves(project().document).stream().filter(path -> switch (configSection) { case 0 -> !path.substring(1).contains("/"); case 1 -> path.startsWith("/attributes/"); case 2 -> path.startsWith("/default_livingmotions/") || path.startsWith("/stun_animations/") || path.startsWith("/livingMotion"); default -> path.startsWith("/combat_behavior/") || path.startsWith("/combatBehaviors/"); }).map(path -> path.substring(1)).collect(Collectors.toSet()));
        // The buttons are placed under the inspector's real height, which may be less than the
        // space offered.
        bottom = 104 + inspector.getHeight() + 8;
        button(x, bottom, 100, WorkbenchI18n.tr("identity"),this::editIdentity);
        button(x + 104, bottom, 100, WorkbenchI18n.tr("edit_json"),this::editDocument);
        button(x + 208, bottom, 100, WorkbenchI18n.tr(showConfigJson ? "hide_json" : "show_json"), () -> { showConfigJson = !showConfigJson; refresh(); });
        if (showConfigJson) text(x, bottom + 26, w, height - bottom - 54, this::jsonPreview);
    }

    /**
     * Applies only an unchanged server config. On the presets page the chosen preset draft is
     * used, and elsewhere the active draft.
     */
    private void applyLoadedConfig() {
        Draft selected = page == 1 ? presetDraft : draft();
        if (selected == null) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_preset"));
        WorkbenchProject source = selected.project;
        ResourceLocation id = ResourceLocation.tryParse(source.id);
        // The id must parse and be among the models loaded on the client, since only a loaded
        // model can be applied to the NPC.
        if (source.format != CombatFormat.EPIC_FIGHT || id == null || !NpcPatchReloadListener.clientModels().contains(id))
            throw new IllegalArgumentException(WorkbenchI18n.tr("error.not_loaded", source.id));
        if (!selected.serverLoaded) throw new IllegalArgumentException(WorkbenchI18n.tr("error.server_preset"));
        // Both the id and the native JSON must still equal the snapshot taken at load, so a draft
        // edited since loading cannot be applied.
        if (!source.id.equals(selected.serverResource) || !source.nativeJson().equals(selected.serverDocument)) throw new IllegalArgumentException(WorkbenchI18n.tr("error.snapshot"));
        applyConfig.accept(source.id);
        message(WorkbenchI18n.tr("applied", source.id));
    }

    /**
     * Display name of a catalog row: the text after the last slash, or after the colon when there
     * is no slash, without ".json". For example "ns:dir/sword.json" gives "sword". A local file
     * that failed to parse is wrapped in the parse-error label.
     */
    private String catalogTitle(Catalog entry) {
        String path = entry.local != null ? entry.local.id() : entry.name;
        String title = path.substring(Math.max(path.lastIndexOf('/'), path.indexOf(':')) + 1).replace(".json", "");
        return entry.local != null && !entry.local.error().isEmpty() ? WorkbenchI18n.tr("parse_error", title) : title;
    }

    private void presetPage() {
        // The list takes three fifths of the body, capped at 520. The detail card sits 12 pixels
        // to its right, capped at 400 wide.
        int listWidth = Math.min(520, bodyWidth * 3 / 5), x = bodyX + listWidth + 12, w = Math.min(400, bodyWidth - listWidth - 12);
        searchBox(bodyX, 46, listWidth - 152, WorkbenchI18n.tr("search.presets"));
        button(bodyX + listWidth - 148, 45, 82, WorkbenchI18n.tr(onlyApplicablePresets ? "presets.applicable" : "presets.all"), () -> { onlyApplicablePresets = !onlyApplicablePresets; listOffset = 0; refresh(); });
        button(bodyX + listWidth - 62, 45, 62, WorkbenchI18n.tr("refresh"),this::requestIndex);
        // Two entries share a grid row of 24 pixels, with a minimum of 48, plus 15 for padding,
        // capped by the screen. For example 5 entries give 3 rows, 72 + 15 = 87.
        List<Catalog> shown = filteredCatalog(); int gridHeight = Math.min(height - 108, Math.max(48, ((shown.size() + 1) / 2) * 24) + 15);
        // Clicking a grid entry opens it in preset mode, so it becomes the card on the right
        // instead of a new draft. The grid highlights the entry whose name matches selectedPreset.
        libraryGrid = addRenderableWidget(new WorkbenchGrid(font, bodyX, 76, listWidth, gridHeight, 2, shown.stream().map(entry -> new WorkbenchGrid.Entry(entry.name, catalogTitle(entry), () -> run(() -> open(entry, true)))).toList(), listOffset, value -> listOffset = value, () -> selectedPreset == null ? "" : selectedPreset.name));
        Button apply = WorkbenchStyle.button(x, 98, 116, WorkbenchI18n.tr("apply"), () -> run(this::applyLoadedConfig));
        // Mirrors the checks in applyLoadedConfig except the snapshot comparison, so the button is
        // greyed out for presets that can only be edited.
        apply.active = presetDraft != null && presetDraft.serverLoaded && presetProject.format == CombatFormat.EPIC_FIGHT
                && NpcPatchReloadListener.clientModels().contains(ResourceLocation.tryParse(presetProject.id));
        addRenderableWidget(apply);
        Button edit = WorkbenchStyle.button(x + 122, 98, 104, WorkbenchI18n.tr("edit_copy"), () -> run(() -> {
            // A JSON round trip gives an independent copy, so editing the copy leaves the preset
            // as it was loaded.
            WorkbenchProject copy = WorkbenchProject.fromJson(presetProject.toJson());
            // The id suffix and source prefix go inside edit, so the renaming is recorded like any
            // other change.
            copy.edit(() -> { copy.id += "_copy"; copy.source = "预设副本 · " + copy.source; });
            // The copy is a plain draft without serverLoaded, so it cannot be applied directly.
            // The view switches to its config page.
            closePreview(); drafts.add(new Draft(copy)); activeDraft = drafts.size() - 1; page = 0; refresh();
            message(WorkbenchI18n.tr("copy_opened"));
        }));
        edit.active = presetProject != null; addRenderableWidget(edit);
        // The preview and its controls appear only after a preset has loaded. Reset view restores
        // the default zoom with yaw 180 and no pitch or pan.
        if (presetProject != null) { int h = Math.min(320, height - 212); createPreview(x, 160, w, h); button(x, 166 + h, 72, WorkbenchI18n.tr("play"), () -> { if (preview != null) preview.playing = !preview.playing; }); button(x + 78, 166 + h, 72, WorkbenchI18n.tr("reset_view"), () -> { if (preview != null) preview.model.setCameraTransform(PreviewModel.DEFAULT_ZOOM, 0, 180, 0, 0); }); }
    }

    private void comboPage() {
        // Reads the search for page 3 directly from the map, because the local name hides the
        // search field.
        String search = searches.getOrDefault(3, "").toLowerCase(Locale.ROOT);
        // A route matches the search through its name, group, slot or group label, or through the
        // label or JSON text of any node reachable from it.
        List<CombatGraph.Node> routes = project().graph.nodes.values().stream().filter(node -> node.kind == CombatGraph.Kind.ROUTE).filter(node -> search.isEmpty() || (node.name + " " + node.group + " " + WorkbenchLabels.group(project(), node.slot) + " " + node.slot).toLowerCase(Locale.ROOT).contains(search) || routeNodes(node.id).stream().map(project().graph.nodes::get).anyMatch(action -> (WorkbenchLabels.node(action) + " " + action.data).toLowerCase(Locale.ROOT).contains(search))).toList();
        CombatGraph.Node route = project().graph.nodes.get(comboRoute);
        // Keeps the remembered route if the filter still shows it. Otherwise it falls back to the
        // focused node if that is a visible route, then to the first visible route, or to null
        // when none match.
        if (route == null || !routes.contains(route)) route = routes.contains(node()) ? node() : routes.stream().findFirst().orElse(null);
        // The focus follows the chosen route, so the inspector, preview start and blueprint all
        // refer to it.
        comboRoute = route == null ? "" : route.id; draft().selection = comboRoute;
        int leftWidth = Math.max(160, Math.min(220, bodyWidth / 4)), inspectorWidth = Math.max(200, Math.min(300, bodyWidth / 3));
        // The inspector column is pinned at the right edge of a body capped at 1000 pixels wide.
        // The preview and sequence take what is left between it and the route list.
        int centerX = bodyX + leftWidth + 8, rightX = bodyX + Math.min(1000, bodyWidth) - inspectorWidth, centerWidth = rightX - centerX - 8;
        searchBox(bodyX, 72, leftWidth - 2, WorkbenchI18n.tr("search.routes"));
        button(bodyX, 98, leftWidth / 2 - 2, WorkbenchI18n.tr("route.new"),this::newRoute);
        button(bodyX + leftWidth / 2, 98, leftWidth / 2 - 2, WorkbenchI18n.tr("route.copy"), () -> {
            if (comboRoute.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_route"));
            Set<String> ids = routeNodes(comboRoute);
            // Pastes the route and all its descendants into the same graph, 100 units lower, and
            // renames the pasted route. The new route is found as the one ROUTE node among the
            // pasted ids. In Combat Evolution format the name is also written to rootName in the
            // data.
            project().edit(() -> { Set<String> copied = project().graph.paste(project().graph, ids, 0, 100); CombatGraph.Node copy = copied.stream().map(project().graph.nodes::get).filter(node -> node.kind == CombatGraph.Kind.ROUTE).findFirst().orElseThrow(); copy.name = project().graph.nodes.get(comboRoute).name + " 副本"; if (project().format == CombatFormat.COMBAT_EVOLUTION) copy.data.addProperty("rootName", copy.name); comboRoute = copy.id; });
            refresh();
        });
        // Each route row takes 49 pixels (a button plus its group label), and at least one row is
        // always shown.
        int rowCount = Math.max(1, (height - 230) / 49);
        // Clamps the scroll so a shrunken filtered list still shows its last route instead of an
        // empty page.
        listOffset = Math.min(listOffset, Math.max(0, routes.size() - 1));
        for (int index = listOffset; index < Math.min(routes.size(), listOffset + rowCount); index++) {
            CombatGraph.Node item = routes.get(index);
            int y = 126 + (index - listOffset) * 49;
            // The row text shows the route's first child action, or an add-action hint when the
            // route has no children.
            String lead = project().graph.children(item.id).stream().findFirst().map(WorkbenchLabels::node).orElse(WorkbenchI18n.tr("route.add_action"));
            // Choosing a route resets the sequence scroll and branch and then tries to preview it.
            // A preview failure only becomes status text.
            button(bodyX, y, leftWidth, (item.id.equals(comboRoute) ? "● " : "") + WorkbenchLabels.node(item) + " · " + lead, () -> { comboRoute = item.id; draft().selection = item.id; comboOffset = 0; selectedBranch = 0; run(() -> previewSelected(false)); refresh(); });
            text(bodyX + 2, y + 23, leftWidth - 4, 22, () -> WorkbenchLabels.group(project(), item.slot));
        }
        pagination(routes.size(), rowCount, bodyX, height - 96, leftWidth);
        text(bodyX + 73, height - 96, leftWidth - 73, 20, () -> routes.isEmpty() ? WorkbenchI18n.tr("route.no_match") : listOffset + 1 + "–" + Math.min(routes.size(), listOffset + rowCount) + " / " + routes.size());
        button(bodyX, height - 69, leftWidth / 2 - 2, WorkbenchI18n.tr("route.rename"),this::renameNode);
        // The confirmation count subtracts one, so it counts the route's descendants without the
        // route itself.
        button(bodyX + leftWidth / 2, height - 69, leftWidth / 2 - 2, WorkbenchI18n.tr("route.delete"), () -> { if (comboRoute.isEmpty()) return; Set<String> ids = routeNodes(comboRoute); confirm(WorkbenchI18n.tr("route.delete_confirm", ids.size() - 1), () -> { project().edit(() -> project().graph.delete(ids)); comboRoute = ""; draft().selection = ""; refresh(); }); });
        // With no visible route the middle and right panes show only a hint, and whether a search
        // is active picks which hint.
        if (route == null) { text(centerX, 100, centerWidth + inspectorWidth, 110, () -> WorkbenchI18n.tr(search.isEmpty() ? "route.empty" : "route.search_empty")); return; }
        CombatGraph.Node selected = route;
        // Offers every slot of the graph as the route's weapon group. The choice is stored on the
        // route node inside an edit.
        button(rightX, 72, inspectorWidth, WorkbenchI18n.tr("route.weapon", WorkbenchLabels.group(project(), route.slot)), () -> menu(WorkbenchI18n.tr("route.choose_weapon"), project().graph.slots.stream().map(slot -> choice(WorkbenchLabels.group(project(), slot), () -> { project().edit(() -> selected.slot = slot); refresh(); })).toList()));
        inspector = addRenderableWidget(new PropertyInspector(font, rightX, 99, inspectorWidth, height - 235, project(), () -> selected.data, this::message));
        int actionY = 105 + inspector.getHeight();
        button(rightX, actionY, inspectorWidth / 2 - 2, WorkbenchI18n.tr("route.conditions"), () -> {
            // Conditions are edited on the route's first action, so the screen switches to the
            // blueprint with that node focused.
            CombatGraph.Node first = project().graph.children(selected.id).stream().findFirst().orElseThrow(() -> new IllegalArgumentException(WorkbenchI18n.tr("error.first_action")));
            draft().selection = first.id; page = 2; focusNode(first); refresh(); message(WorkbenchI18n.tr("route.conditions_hint"));
        });
        button(rightX + inspectorWidth / 2, actionY, inspectorWidth / 2 - 2, WorkbenchI18n.tr("route.json"),this::editNode);
        button(centerX, 72, Math.min(152, centerWidth), WorkbenchI18n.tr("route.blueprint"), () -> { draft().selection = selected.id; draft().selected.clear(); draft().selected.add(selected.id); page = 2; focusNode(selected); refresh(); });
        int previewHeight = Math.max(120, Math.min(245, (height - 240) / 2));
        createPreview(centerX, 98, centerWidth, previewHeight);
        int sequenceY = 103 + previewHeight;
        text(centerX, sequenceY, centerWidth, 22, () -> WorkbenchI18n.tr("route.sequence"));
        // Each path is one branch through the route. The shown sequence uses the branch at
        // selectedBranch modulo the path count, with the route node left out.
        List<List<CombatGraph.Node>> paths = CombatPreview.routes(project().graph, selected.id);
        List<CombatGraph.Node> sequence = paths.isEmpty() ? List.of() : paths.get(Math.floorMod(selectedBranch, paths.size())).stream().filter(node -> node.kind != CombatGraph.Kind.ROUTE).toList();
        // Two columns are used once the centre is 380 wide. visibleCount is the number of 24-pixel
        // rows that fit above the timeline, times the column count.
        int columns = centerWidth >= 380 ? 2 : 1, cellWidth = Math.min(260, centerWidth / columns), visibleCount = Math.max(1, (height - 139 - sequenceY) / 24) * columns;
        // Clamps so the last page is full. For example 10 actions with 6 visible allow an offset
        // of at most 4.
        comboOffset = Math.min(comboOffset, Math.max(0, sequence.size() - visibleCount));
        for (int index = comboOffset; index < Math.min(sequence.size(), comboOffset + visibleCount); index++) {
            CombatGraph.Node action = sequence.get(index);
            // Cells fill left to right, then top to bottom. Numbering counts from the start of the
            // sequence, not from the scrolled position.
            button(centerX + (index - comboOffset) % columns * cellWidth, sequenceY + 25 + (index - comboOffset) / columns * 24, cellWidth - 4, (index + 1) + ". " + WorkbenchLabels.node(action), () -> { draft().selection = action.id; draft().selected.clear(); draft().selected.add(action.id); page = 2; focusNode(action); refresh(); });
        }
        // Turns on the timeline under the preview and aligns it with the centre column.
        timelineX = centerX;
        playbackControls(centerX, height - 98, width - centerX - 8);
    }

    /**
     * Breadth-first walk from the given node through its children. The LinkedHashSet keeps the
     * root first, and since a node already in the result is not expanded again, cycles and shared
     * children end the walk.
     */
    private Set<String> routeNodes(String root) {
        Set<String> result = new LinkedHashSet<>(); ArrayDeque<String> pending = new ArrayDeque<>(); pending.add(root);
        while (!pending.isEmpty()) { String id = pending.remove(); if (result.add(id)) project().graph.children(id).forEach(next -> pending.add(next.id)); }
        return result;
    }

    /**
     * Pans the canvas so the node's corner sits 15 screen pixels from the canvas corner at the
     * current zoom. For example zoom 2 and node x 100 give view.x = 15 - 200 = -185.
     */
    private void focusNode(CombatGraph.Node node) { draft().view.x = 15 - node.x * draft().view.zoom; draft().view.y = 15 - node.y * draft().view.zoom; }

    private void newRoute() {
        // The format adapter creates the route in both the document and the graph inside a single
        // edit, so one undo removes it. The new route becomes the only selected node.
        project().edit(() -> { CombatGraph.Node route = NativeAdapter.of(project().format).newRoute(project().document, project().graph); comboRoute = route.id; draft().selection = route.id; draft().selected.clear(); draft().selected.add(route.id); });
        refresh();
    }

    /**
     * Builds the list for the current page's search text.
     */
    private List<Catalog> filteredCatalog() {
        String filter = searches.getOrDefault(page, "").toLowerCase(Locale.ROOT);
        // Hides Combat Evolution entries when that mod is not loaded and, on the presets page,
        // non-applicable entries when that toggle is on. Sorting on !applicable puts applicable
        // entries first (false before true), then sorts by title and finally by full name.
        return catalog.stream().filter(entry -> ceLoaded || entry.format() != CombatFormat.COMBAT_EVOLUTION).filter(entry -> page != 1 || !onlyApplicablePresets || entry.applicable()).filter(entry -> (entry.name + " " + entry.source + " " + WorkbenchLabels.format(entry.format())).toLowerCase(Locale.ROOT).contains(filter)).sorted(Comparator.comparing((Catalog entry) -> !entry.applicable()).thenComparing(this::catalogTitle).thenComparing(Catalog::name)).toList();
    }

    private void graphPage() {
        // Left library and right inspector are clamped between 160 and 220 or 255 pixels. The
        // canvas takes what remains between them.
        int leftWidth = Math.max(160, Math.min(220, bodyWidth / 4)), rightWidth = Math.max(160, Math.min(255, bodyWidth / 3));
        int canvasX = bodyX + leftWidth + 4, rightX = width - rightWidth - 8, bottom = height - 103;
        searchBox(bodyX, 72, leftWidth - 2, WorkbenchI18n.tr("search.nodes"));
        button(bodyX, 96, leftWidth / 2 - 2, WorkbenchI18n.tr("route.add"),this::newRoute);
        button(bodyX + leftWidth / 2, 96, leftWidth / 2 - 2, WorkbenchI18n.tr(libraryAnimations ? "nodes" : "animations"), () -> { libraryAnimations = !libraryAnimations; libraryOffset = 0; refresh(); });
        // The library lists either animations (filtered by search and type) or the format
        // adapter's node templates whose labels contain the search text.
        List<String> choices = libraryAnimations ? filteredAnimations() : NativeAdapter.of(project().format).templates().stream().filter(name -> WorkbenchLabels.template(name).toLowerCase(Locale.ROOT).contains(searches.getOrDefault(page, "").toLowerCase(Locale.ROOT))).toList();
        int libraryHeight = Math.min(bottom - 150, Math.max(24, ((choices.size() + 1) / 2) * 24) + 15);
        // Clicking a library entry only starts a drag. mouseReleased decides whether it becomes a
        // node, replaces an animation or is just previewed.
        libraryGrid = addRenderableWidget(new WorkbenchGrid(font, bodyX, 122, leftWidth - 2, libraryHeight, 2, choices.stream().map(name -> new WorkbenchGrid.Entry(name, libraryAnimations ? WorkbenchLabels.animation(name) : WorkbenchLabels.template(name), () -> { if (libraryAnimations) draggingAnimation = name; else draggingTemplate = name; })).toList(), libraryOffset, value -> libraryOffset = value, () -> previewAnimationId));
        button(bodyX, 126 + libraryHeight, leftWidth - 2, WorkbenchI18n.tr("node.menu"),this::nodeMenu);
        // The selection callback fires on every click, so the preview is reloaded only when the
        // focused id actually changes and still names a node.
        canvas = addRenderableWidget(new BlueprintCanvas(font, canvasX, 72, Math.max(70, rightX - canvasX - 4), Math.max(80, bottom - 72), project(), draft().view, draft().selected, id -> { if (!id.equals(draft().selection)) { draft().selection = id; if (node() != null) run(() -> previewSelected(false)); refresh(); } }, this::message));
        button(rightX, 72, rightWidth / 3 - 2, WorkbenchI18n.tr("animation.select"), () -> { animationReturnPage = 2; page = 4; previewAnimationId = ""; listOffset = 0; refresh(); });
        button(rightX + rightWidth / 3, 72, rightWidth / 3 - 2, WorkbenchI18n.tr("events"),this::eventMenu);
        button(rightX + rightWidth * 2 / 3, 72, rightWidth / 3 - 2, WorkbenchI18n.tr("phases"),this::editPhases);
        // The preview takes a third of the space under the buttons, clamped to 105–190 pixels, and
        // the parameter inspector fills the rest down to the timeline.
        int previewHeight = Math.max(105, Math.min(190, (bottom - 118) / 3)), previewY = 116, parameterTitleY = previewY + previewHeight + 4, parameterY = parameterTitleY + 24;
        text(rightX, 96, rightWidth, 18, () -> WorkbenchI18n.tr("preview.action", node() == null ? WorkbenchI18n.tr("preview.select") : WorkbenchLabels.node(node())));
        // In JSON mode the preview widget is not created at all, so playback buttons report that
        // no preview is ready.
        if (showNodeJson) addRenderableWidget(new WorkbenchText(font, rightX, previewY, rightWidth, previewHeight, () -> WorkbenchProject.GSON.toJson(inspected()))); else createPreview(rightX, previewY, rightWidth, previewHeight);
        button(rightX, parameterTitleY, rightWidth - 44, WorkbenchI18n.tr("preview.options"),this::previewOptions);
        button(rightX + rightWidth - 40, parameterTitleY, 40, showNodeJson ? WorkbenchI18n.tr("model") : "JSON", () -> { showNodeJson = !showNodeJson; refresh(); });
        text(rightX, parameterY, rightWidth, 18, () -> WorkbenchI18n.tr("parameters", node() == null ? WorkbenchI18n.tr("config") : WorkbenchLabels.node(node())));
        // The inspector edits through this::inspected, so it always follows the current focus
        // rather than a fixed object.
        inspector = addRenderableWidget(new PropertyInspector(font, rightX, parameterY + 20, rightWidth, Math.max(45, bottom - parameterY - 20), project(), this::inspected, this::message));
        // The timeline spans the canvas column on this page.
        timelineX = canvasX; playbackControls(canvasX, bottom + 5, bodyWidth - leftWidth);
    }

    /**
     * Shared playback buttons. Step buttons pause and then seek 0.05 seconds backward or forward,
     * and the last two buttons are added only when the available width allows them.
     */
    private void playbackControls(int x, int controlY, int available) {
        button(x, controlY, 68, WorkbenchI18n.tr("preview.route"), () -> previewSelected(false));
        // Advances to the next branch while keeping the incremented index. previewSelected wraps
        // it by the branch count. The combos page also rebuilds because its sequence list shows
        // the branch.
        button(x + 72, controlY, 54, WorkbenchI18n.tr("preview.branch"), () -> { selectedBranch++; previewSelected(true); if (page == 3) refresh(); });
        button(x + 130, controlY, 42, WorkbenchI18n.tr("play"), () -> { if (preview != null) preview.playing = !preview.playing; });
        button(x + 176, controlY, 24, "<", () -> { if (preview != null) { preview.playing = false; preview.seek(preview.time - 0.05); } });
        button(x + 204, controlY, 24, ">", () -> { if (preview != null) { preview.playing = false; preview.seek(preview.time + 0.05); } });
        button(x + 232, controlY, 40, WorkbenchI18n.tr("loop"), () -> { if (preview != null) { preview.loop = !preview.loop; message(WorkbenchI18n.tr("toggle", WorkbenchI18n.tr("loop"), WorkbenchI18n.tr(preview.loop ? "on" : "off"))); } });
        if (available > 340) button(x + 276, controlY, 55, WorkbenchI18n.tr("reset_view"), () -> { if (preview != null) preview.model.setCameraTransform(PreviewModel.DEFAULT_ZOOM, 0, 180, 0, 0); });
        if (available > 400) button(x + 335, controlY, 58, WorkbenchI18n.tr("weapon.items"),this::chooseWeapon);
    }

    private void animationPage() {
        // The list takes three fifths of the body, clamped between 300 and 470, and the preview
        // takes the remaining width.
        int leftWidth = Math.max(300, Math.min(470, bodyWidth * 3 / 5)), x = bodyX + leftWidth + 8, w = bodyWidth - leftWidth - 8;
        searchBox(bodyX, 72, leftWidth - 65, WorkbenchI18n.tr("search.animations"));
        // Cycles the three filter literals in a fixed order. The label key is chosen by which
        // literal is current.
        button(bodyX + leftWidth - 61, 71, 57, WorkbenchI18n.tr(animationFilter.equals("全部") ? "filter.all" : animationFilter.equals("攻击") ? "filter.attack" : "filter.other"), () -> { animationFilter = animationFilter.equals("全部") ? "攻击" : animationFilter.equals("攻击") ? "其他" : "全部"; listOffset = 0; refresh(); });
        List<String> shown = filteredAnimations();
        // Each label adds the id's namespace. The highlight follows the library pick, or the
        // focused node's animation when nothing has been picked.
        libraryGrid = addRenderableWidget(new WorkbenchGrid(font, bodyX, 98, leftWidth, height - 128, 2, shown.stream().map(id -> new WorkbenchGrid.Entry(id, WorkbenchLabels.animation(id) + " · " + id.substring(0, id.indexOf(':')), () -> run(() -> previewAnimation(id)))).toList(), listOffset, value -> listOffset = value, () -> previewAnimationId.isEmpty() && node() != null ? JsonPath.text(node().data, "animation", "") : previewAnimationId));
        // Blueprint and combos use their own return labels, and any other page uses its navigation
        // label.
        String returnPage = WorkbenchI18n.tr(animationReturnPage == 2 ? "blueprint" : animationReturnPage == 3 ? "combos" : PAGES[animationReturnPage]);
        button(x, 72, Math.min(264, w), WorkbenchI18n.tr("animation.return", returnPage), this::returnFromAnimations);
        createPreview(x, 98, w, Math.max(100, height - 260));
        // The info line shows the previewed animation and the action it would be assigned to. Only
        // ACTION nodes count as targets.
        text(x, height - 156, w, 48, () -> { String animationId = preview == null || preview.current() == null ? WorkbenchI18n.tr("animation.choose_left") : preview.current().animation(); String actionName = node() == null || node().kind != CombatGraph.Kind.ACTION ? WorkbenchI18n.tr("animation.no_target") : WorkbenchLabels.node(node()); return WorkbenchI18n.tr("animation.target", animationId, actionName); });
        // Assigning writes the previewed animation into the focused ACTION node and names the node
        // after it, then goes back to the blueprint.
        button(x, height - 104, Math.min(148, w / 2 - 2), WorkbenchI18n.tr("animation.assign"), () -> { if (preview == null || preview.current() == null || node() == null || node().kind != CombatGraph.Kind.ACTION) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_action_animation")); String id = preview.current().animation(); project().edit(() -> { node().data.addProperty("animation", id); node().name = id; }); page = 2; refresh(); message(WorkbenchI18n.tr("animation.assigned", id)); });
        button(x + Math.min(152, w / 2 + 2), height - 104, Math.min(112, w / 2 - 2), WorkbenchI18n.tr("animation.reference"), () -> { if (node() != null) previewAnimation(JsonPath.text(node().data,"animation", "")); });
        // The new node is placed 190 units to the right of the focused node, or at (230, 80) when
        // nothing is focused. Since addNode focuses the new node, focusNode then centres the view
        // on it.
        button(x, height - 78, Math.min(264, w), WorkbenchI18n.tr("animation.add"), () -> { if (preview == null || preview.current() == null) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_animation")); String id = preview.current().animation(); double nodeX = node() == null ? 230 : node().x + 190, nodeY = node() == null ? 80 : node().y; addAnimationNode(id, nodeX, nodeY); focusNode(node()); page = 2; refresh(); });
        button(x, height - 52, 52, WorkbenchI18n.tr("play"), () -> { if (preview != null) preview.playing = !preview.playing; });
        button(x + 56, height - 52, 24, "<", () -> { if (preview != null) { preview.playing = false; preview.seek(preview.time - 0.05); } });
        button(x + 84, height - 52, 24, ">", () -> { if (preview != null) { preview.playing = false; preview.seek(preview.time + 0.05); } });
        button(x + 112, height - 52, 90, WorkbenchI18n.tr("reset_view"), () -> { if (preview != null) preview.model.setCameraTransform(PreviewModel.DEFAULT_ZOOM, 0, 180, 0, 0); });
    }

    /**
     * Restores both the page and the list scroll saved when the animation page was entered.
     */
    private void returnFromAnimations() { page = animationReturnPage; listOffset = animationReturnOffset; refresh(); }

    private List<String> filteredAnimations() {
        String filter = searches.getOrDefault(page, "").toLowerCase(Locale.ROOT);
        // "All" keeps everything. Otherwise an id is kept when being an AttackAnimation matches
        // whether the attack filter is active, so the third state lists only non-attack
        // animations.
        return animationIds.stream().filter(id -> (id + " " + WorkbenchLabels.animation(id)).toLowerCase(Locale.ROOT).contains(filter)).filter(id -> animationFilter.equals("全部") || (AnimationManager.byKey(id).get() instanceof AttackAnimation) == animationFilter.equals("攻击")).toList();
    }

    private void filePage() {
        int x = bodyX, y = 76;
        button(x, y, 150, WorkbenchI18n.tr("file.import"), () -> dialog(WorkbenchI18n.tr("file.import_title"), WorkbenchI18n.tr("file.import_hint", WorkbenchLabels.format(importFormat)), "", value -> {
            // Each file read from the entered path is added as a local catalog entry. A single
            // file that parsed without error is also opened as a draft, and the IOException is
            // rethrown so run() shows its text.
            try { List<WorkbenchFiles.Entry> entries = WorkbenchFiles.read(Path.of(value.strip()), importFormat); for (WorkbenchFiles.Entry entry : entries) catalog.add(new Catalog(entry.id() + " · " + entry.format().label, entry.source(), entry)); if (entries.size() == 1 && entries.get(0).error().isEmpty()) open(catalog.get(catalog.size() - 1)); message(WorkbenchI18n.tr("file.imported", entries.size())); page = 0; } catch (IOException exception) { throw new IllegalArgumentException(exception.getMessage(), exception); }
        }));
        button(x + 156, y, 130, WorkbenchI18n.tr("file.save"), () -> saveProject(true));
        // Cycles the import format INDESTRUCTIBLE → EPIC_FIGHT → COMBAT_EVOLUTION →
        // INDESTRUCTIBLE. Without the Combat Evolution mod the cycle goes from EPIC_FIGHT straight
        // back to INDESTRUCTIBLE.
        button(x + 292, y, Math.min(160, bodyWidth - 292), WorkbenchI18n.tr("file.format", WorkbenchLabels.format(importFormat)), () -> { importFormat = importFormat == CombatFormat.INDESTRUCTIBLE ? CombatFormat.EPIC_FIGHT : importFormat == CombatFormat.EPIC_FIGHT && ceLoaded ? CombatFormat.COMBAT_EVOLUTION : CombatFormat.INDESTRUCTIBLE; refresh(); });
        button(x, y + 27, 150, WorkbenchI18n.tr("file.export_json"), () -> export(false));
        button(x + 156, y + 27, 130, WorkbenchI18n.tr("file.export_all"), () -> export(true));
        button(x, y + 54, 150, WorkbenchI18n.tr("file.identity"),this::editIdentity);
        // Creates the workbench folder if needed and opens it with the operating system's file
        // handler.
        button(x + 156, y + 54, 130, WorkbenchI18n.tr("file.folder"), () -> { Path path = workDirectory(); try { Files.createDirectories(path); } catch (IOException exception) { throw new IllegalArgumentException(exception.getMessage(), exception); } Util.getPlatform().openFile(path.toFile()); });
        addRenderableWidget(new WorkbenchText(font, x, y + 90, bodyWidth, height - y - 120, () -> WorkbenchI18n.tr("file.description", WorkbenchLabels.format(project().format), project().id, WorkbenchLabels.source(project().source), project().format.npcDirectory, project().format.nativeDirectory) + "\n\n" + WorkbenchI18n.tr("runtime_support")));
    }

    private void validationPage() {
        // The report is computed during init(), so this button only needs to trigger a rebuild to
        // run validation again.
        button(bodyX, 74, 100, WorkbenchI18n.tr("validate"), this::refresh);
        // Validation runs once per rebuild, and the text widget shows the fixed result instead of
        // re-checking each frame.
        List<String> errors = validate(project());
        String text = WorkbenchI18n.tr("validation.report", WorkbenchLabels.format(project().format), project().id, project().graph.nodes.size(), project().graph.nodes.values().stream().filter(node -> node.kind == CombatGraph.Kind.ROUTE).count()) + "\n\n" + (errors.isEmpty() ? WorkbenchI18n.tr("validation.passed") : String.join("\n", errors)) + "\n\n" + WorkbenchI18n.tr("runtime_support");
        addRenderableWidget(new WorkbenchText(font, bodyX, 102, bodyWidth, height - 132, () -> text));
    }

    /**
     * Combines the shared project checks with checks run through Epic Fight's own parsers.
     * Duplicate messages are removed, keeping their first order.
     */
    private List<String> validate(WorkbenchProject active) {
        // An animation id counts as valid when it parses as a resource location and the animation
        // manager returns an accessor for it.
        List<String> result = new ArrayList<>(WorkbenchValidation.check(active, id -> ResourceLocation.tryParse(id) != null && AnimationManager.byKey(id) != null, ceLoaded));
        // Epic Fight configs are checked by running the real loader on the whole document. The
        // method returns here, so the per-node checks below apply only to the other formats.
        if (active.format == CombatFormat.EPIC_FIGHT) {
            try {
                // The native JSON text is parsed as SNBT to get the compound tag the Epic Fight
                // loader expects.
                CompoundTag tag = TagParser.parseTag(active.nativeJson().toString());
                // Only compound list elements are read.
                ListTag list = tag.getList("combat_behavior", Tag.TAG_COMPOUND);
                // Humanoid and non-humanoid behaviors use different deserializers, chosen by the
                // same isHumanoid flag in the document.
                if (tag.getBoolean("isHumanoid")) MobPatchReloadListener.deserializeHumanoidCombatBehaviors(list); else MobPatchReloadListener.deserializeCombatBehaviorsBuilder(list);
            }
            catch (Exception exception) { result.add(WorkbenchI18n.tr("validation.ef_parser", exception.getMessage())); } return result.stream().distinct().toList();
        }
        // Per-node checks for the other formats: conditions are parsed by Epic Fight's condition
        // registry, and phase parameters are checked against the animation's phase count.
        for (CombatGraph.Node node : active.graph.nodes.values()) {
            List<JsonElement> conditions = new ArrayList<>();
            // A CONDITION node is itself one condition, and any other node contributes its
            // conditions array.
            if (node.kind == CombatGraph.Kind.CONDITION) conditions.add(node.data); else JsonPath.array(node.data, "conditions").forEach(conditions::add);
            for (JsonElement value : conditions) try {
                JsonObject condition = value.getAsJsonObject();
                // Combat Evolution names the condition under "type", the other format under
                // "predicate".
                String predicate = JsonPath.text(condition, active.format == CombatFormat.COMBAT_EVOLUTION ? "type" : "predicate", "");
                // Ids without a namespace are looked up under epicfight.
                ResourceLocation condId = ResourceLocation.tryParse(predicate.contains(":") ? predicate : "epicfight:" + predicate);
                Supplier<Condition<?>> provider = condId == null ? null : EpicFightConditions.getConditionOrNull(condId);
                if (provider == null) { result.add(WorkbenchI18n.tr("error.condition_unknown", WorkbenchLabels.node(node),predicate)); continue; }
                // The condition is created and made to read its own NBT form, so the check applies
                // the registered reader's rules, and anything it throws is recorded.
                provider.get().read(TagParser.parseTag(condition.toString()));
            } catch (Exception exception) { result.add(WorkbenchI18n.tr("error.condition_invalid", WorkbenchLabels.node(node), exception.getMessage())); }
            try {
                JsonObject animationParams = JsonPath.object(node.data, "animationParams");
                // A playSpeed that is present must be a JSON number.
                if (animationParams.has("playSpeed") && (!animationParams.get("playSpeed").isJsonPrimitive() || !animationParams.get("playSpeed").getAsJsonPrimitive().isNumber())) result.add(WorkbenchI18n.tr("error.numeric_field", WorkbenchLabels.node(node), "playSpeed"));
                JsonElement phases = animationParams.get("phaseParams");
                // Checked when phaseParams is present and is either a non-empty array or not an
                // array at all. A non-array then throws at getAsJsonArray and is reported through
                // the catch below.
                if (phases != null && (!phases.isJsonArray() || !phases.getAsJsonArray().isEmpty())) {
                    AnimationManager.AnimationAccessor<StaticAnimation> accessor = AnimationManager.byKey(JsonPath.text(node.data,"animation", JsonPath.text(node.data, "counterAnimation", "")));
                    // max is the attack animation's phase count, taken from "animation" or else
                    // "counterAnimation". It is 0 when the animation is missing or not an attack.
                    int max = accessor != null && accessor.get() instanceof AttackAnimation attack ? attack.phases.length : 0;
                    for (JsonElement value : phases.getAsJsonArray()) {
                        JsonObject phase = value.getAsJsonObject(); double index = JsonPath.number(phase, "phase", -1);
                        // Each numeric field that is present must be a JSON number.
                        for (String field : List.of("phase", "damageMultiplier", "impactMultiplier", "armorNegationMultiplier")) if (phase.has(field) && (!phase.get(field).isJsonPrimitive() || !phase.get(field).getAsJsonPrimitive().isNumber())) result.add(WorkbenchI18n.tr("error.numeric_field", WorkbenchLabels.node(node), field));
                        // The phase must be a whole number from -1 up to max - 1. With max 3, the
                        // values -1, 0, 1 and 2 pass, while 3 or 1.5 fail. A stunType other than
                        // DEFAULT must name a StunType constant, or valueOf throws and the node is
                        // reported.
                        if (index != Math.rint(index) || index < -1 || index >= max) result.add(WorkbenchI18n.tr("error.phase_index", WorkbenchLabels.node(node), max)); String stun = JsonPath.text(phase, "stunType", "DEFAULT").toUpperCase(Locale.ROOT); if (!stun.equals("DEFAULT")) StunType.valueOf(stun);
                    }
                }
            } catch (RuntimeException exception) { result.add(WorkbenchI18n.tr("error.phase_invalid", WorkbenchLabels.node(node), exception.getMessage())); }
        }
        // Turns the collected messages into a distinct list, since the same problem may be
        // reported by several checks.
        return result.stream().distinct().toList();
    }

    /**
     * Previous never scrolls below 0. Next advances only when a further page exists.
     */
    private void pagination(int size, int rowCount, int x, int y, int width) {
        button(x, y, 32, "<", () -> { listOffset = Math.max(0, listOffset - rowCount); refresh(); });
        button(x + 36, y, 32, ">", () -> { if (listOffset + rowCount < size) listOffset += rowCount; refresh(); });
    }

    /**
     * Builds the preview widget for the preset on the presets page and for the active project
     * elsewhere, then loads what it should play.
     */
    private void createPreview(int x, int y, int width, int height) {
        try {
            var active = page == 1 ? presetProject : project();
            // The weapon defaults to a copy of the NPC's main hand item.
            var texture = npc.textureLocation; ItemStack main = npc.getMainHandItem().copy(); var itemId = ResourceLocation.tryParse(JsonPath.text(active.preview, "weapon", ""));
            // An encoded weaponStack takes precedence over a registry weapon id, and an unknown id
            // keeps the NPC's own item.
            String encoded = JsonPath.text(active.preview, "weaponStack", ""); if (!encoded.isEmpty()) {
                try { main = ItemStack.parseOptional(npc.registryAccess(), TagParser.parseTag(encoded));
                } catch (CommandSyntaxException exception) { throw new IllegalArgumentException(WorkbenchI18n.tr("error.weapon_data"), exception); }
            }
            else if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) main = new ItemStack(BuiltInRegistries.ITEM.get(itemId));
            // Plays the branch at selectedBranch, wrapped by floorMod, of the routes starting at
            // previewStart. With no start node nothing is loaded.
            preview = new CombatPreview(x, y, width, height, active, texture, npc, main, npc.getOffhandItem()); previewOwner = active; addWidget(preview.model); previewError = ""; String start = previewStart(); List<List<CombatGraph.Node>> routes = start.isEmpty() ? List.of() : CombatPreview.routes(active.graph, start); List<CombatGraph.Node> nodes = routes.isEmpty() ? List.of() : routes.get(Math.floorMod(selectedBranch, routes.size()));
            // On the animation page a single action node named "library" is played instead,
            // holding the picked animation or the focused action's animation.
            if (page == 4) { String id = previewAnimationId; if (id.isEmpty() && node() != null && node().kind == CombatGraph.Kind.ACTION) id = JsonPath.text(node().data,"animation", ""); if (!id.isEmpty()) { var data = new JsonObject(); data.addProperty("animation", id); nodes = List.of(new CombatGraph.Node("library", CombatGraph.Kind.ACTION, data, 0, 0)); } else nodes = List.of(); }
            // Saved state is reused only when its key equals the key for what is about to play. A
            // different route, branch, animation, page or revision starts fresh.
            String key = previewKey(start); previewSessionKey = key; JsonObject restored = previewStates.get(active); boolean sameSession = restored != null && JsonPath.text(restored, "key", "").equals(key);
            // With something loaded, a matching session restores time, play state and loop. With
            // nothing, the blueprint and combos pages show a select-a-node hint. Speed and display
            // toggles always come from the project's preview settings, with the defaults shown
            // here.
            if (!nodes.isEmpty()) { preview.load(nodes); if (sameSession) { preview.seek(JsonPath.number(restored, "time", 0)); preview.playing = Boolean.parseBoolean(JsonPath.text(restored, "playing", "false")); preview.loop = Boolean.parseBoolean(JsonPath.text(restored, "loop", "false")); } } else if (page == 2 || page == 3) previewError = WorkbenchI18n.tr("preview.select_node"); preview.loop = sameSession ? preview.loop : Boolean.parseBoolean(JsonPath.text(active.preview, "loop", "false")); preview.speed = JsonPath.number(active.preview, "speed", 1); preview.model.skeleton = Boolean.parseBoolean(JsonPath.text(active.preview, "skeleton", "false")); preview.model.colliders = Boolean.parseBoolean(JsonPath.text(active.preview, "colliders", "true")); preview.model.trails = Boolean.parseBoolean(JsonPath.text(active.preview, "trails", "true")); preview.model.showWeapon = Boolean.parseBoolean(JsonPath.text(active.preview, "showWeapon", "true"));
            // The camera also comes from the saved session when it matches. Otherwise the
            // project's stored camera is used, defaulting to the standard zoom and yaw 180.
            var storedCamera = sameSession ? JsonPath.object(restored, "camera") : JsonPath.object(active.preview, "camera"); preview.model.setCameraTransform(JsonPath.number(storedCamera, "zoom", PreviewModel.DEFAULT_ZOOM), (float) JsonPath.number(storedCamera, "pitch", 0), (float) JsonPath.number(storedCamera, "yaw", 180), (float) JsonPath.number(storedCamera, "x", 0), (float) JsonPath.number(storedCamera, "y", 0));
            String targetModel = JsonPath.text(active.preview, "targetModel", "");
            // An optional target dummy: its mesh is created from the given id, its armature
            // defaults to the biped and is deep-copied before use, and it stands 2 units away
            // unless set otherwise.
            if (!targetModel.isEmpty()) { preview.model.targetMesh = Meshes.getOrCreate(ResourceLocation.parse(targetModel), loader -> loader.loadSkinnedMesh((arrays, parts, parent, renderProperties) -> new SkinnedMesh(arrays, parts, (SkinnedMesh) parent, renderProperties))); preview.model.targetArmature = Armatures.getOrCreate(ResourceLocation.parse(JsonPath.text(active.preview, "targetArmature", "epicfight:entity/biped")), Armature::new).get().deepCopy(); preview.model.targetDistance = JsonPath.number(active.preview, "targetDistance", 2); }
            // Recording the revision stops tick() from reloading the route right after the build.
            previewRevision = active.revision;
        } catch (RuntimeException exception) {
            // Any failure leaves the page without a preview and shows the reason in the footer.
            previewError = WorkbenchI18n.tr("preview.unavailable", exception.getMessage());
            if (preview != null) { removeWidget(preview.model); preview.close(); preview = null; }
        }
    }

    /**
     * For example "2:r1:0::5" is the blueprint page previewing route r1, branch 0, no library
     * animation, at revision 5.
     */
    private String previewKey(String routeId) { return page + ":" + routeId + ":" + selectedBranch + ":" + previewAnimationId + ":" + (page == 1 ? presetProject : project()).revision; }
    /**
     * The start node is the remembered route on combos, the focused node on other edit pages, and
     * none for presets. An empty or stale candidate falls back to the first ROUTE node, or to ""
     * when there is none.
     */
    private String previewStart() { var active = page == 1 ? presetProject : project(); String candidate = page == 1 ? "" : page == 3 ? comboRoute : draft().selection; return !candidate.isEmpty() && active.graph.nodes.containsKey(candidate) ? candidate : active.graph.nodes.values().stream().filter(node -> node.kind == CombatGraph.Kind.ROUTE).map(node -> node.id).findFirst().orElse(""); }

    /**
     * Saves the playback state under its owning project before the widget is removed, so the next
     * createPreview can continue from it.
     */
    private void closePreview() {
        if (preview == null) return;
        if (previewOwner != null) {
            var state = new JsonObject(); state.addProperty("key", previewSessionKey); state.addProperty("time", preview.time); state.addProperty("playing", preview.playing); state.addProperty("loop", preview.loop); state.add("camera", preview.model.camera());
            previewStates.put(previewOwner, state);
        }
        removeWidget(preview.model); preview.close(); preview = null; previewOwner = null;
    }

    private void previewSelected(boolean keepBranch) {
        if (preview == null) throw new IllegalArgumentException(previewError.isEmpty() ? WorkbenchI18n.tr("preview.not_ready") : previewError);
        // The routes come from the active project, not the preset, so this serves the editing
        // pages.
        String start = previewStart(); List<List<CombatGraph.Node>> routes = CombatPreview.routes(project().graph, start);
        // With no route the preview is cleared and an error is thrown, so the old animation is not
        // left playing.
        if (routes.isEmpty()) { preview.clear(); throw new IllegalArgumentException(WorkbenchI18n.tr("preview.no_route")); }
        // Without keepBranch the branch restarts at 0. With it, the index wraps, for example
        // branch 4 of 3 routes becomes 1 and the status reads "2 / 3". The revision and session
        // key are refreshed so tick() and closePreview match what now plays.
        if (!keepBranch) selectedBranch = 0; selectedBranch %= routes.size(); preview.load(routes.get(selectedBranch)); previewRevision = project().revision; previewSessionKey = previewKey(start); previewError = ""; message(WorkbenchI18n.tr("preview.branch_status", selectedBranch + 1, routes.size()));
    }

    private void previewAnimation(String id) {
        // Plays the animation alone as a one-node sequence and records it as the library pick, so
        // the grid highlight and session key follow it.
        if (preview == null) throw new IllegalArgumentException(previewError.isEmpty() ? WorkbenchI18n.tr("preview.not_ready") : previewError); previewAnimationId = id; var data = new JsonObject(); data.addProperty("animation", id); preview.load(List.of(new CombatGraph.Node("library", CombatGraph.Kind.ACTION, data, 0, 0))); previewSessionKey = previewKey(previewStart()); message(id);
    }

    private void addNode(String type, double x, double y) {
        // A template name ending in the condition suffix makes a CONDITION node, and any other
        // name an ACTION node. Both get their starting data from the format adapter. The new node
        // is named after the template and becomes the only selection.
        project().edit(() -> { CombatGraph.Node node = project().graph.add(type.endsWith("条件") ? CombatGraph.Kind.CONDITION : CombatGraph.Kind.ACTION, NativeAdapter.of(project().format).action(type), x, y); node.name = type; draft().selection = node.id; draft().selected.clear(); draft().selected.add(node.id); }); refresh();
    }

    /**
     * Depends on addNode having focused the new node, so node() in the second edit names it.
     */
    private void addAnimationNode(String id, double x, double y) { addNode("攻击动画", x, y); project().edit(() -> { node().data.addProperty("animation", id); node().name = id; }); }

    /**
     * The clipboard is a separate graph holding the selected nodes, and the source format is
     * recorded with it.
     */
    private void copyNodes() { if (draft().selected.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_nodes")); clipboard = new CombatGraph(); clipboard.paste(project().graph, draft().selected, 0, 0); clipboardFormat = project().format; message(WorkbenchI18n.tr("node.copied", clipboard.nodes.size())); }

    private void pasteNodes() {
        if (clipboard == null) return;
        if (clipboardFormat != project().format) throw new IllegalArgumentException(WorkbenchI18n.tr("error.mixed_formats"));
        // A JSON round trip gives fresh node objects for each paste. Routes whose slot does not
        // exist here take the first slot of this graph, or the paste fails when there is none.
        // Pasted nodes are shifted by 35 and become the selection, with the first one focused.
        project().edit(() -> { CombatGraph source = CombatGraph.fromJson(clipboard.toJson()); for (CombatGraph.Node node : source.nodes.values()) if (node.kind == CombatGraph.Kind.ROUTE && !project().graph.slots.contains(node.slot)) node.slot = project().graph.slots.stream().findFirst().orElseThrow(() -> new IllegalArgumentException(WorkbenchI18n.tr("error.create_route"))); Set<String> pasted = project().graph.paste(source, source.nodes.keySet(), 35, 35); draft().selected.clear(); draft().selected.addAll(pasted); draft().selection = pasted.iterator().next(); }); refresh();
    }

    private void groupSelection() {
        // Non-route selected nodes ordered from left to right become the chain of the new route.
        List<CombatGraph.Node> actions = project().graph.nodes.values().stream().filter(node -> draft().selected.contains(node.id) && node.kind != CombatGraph.Kind.ROUTE).sorted(Comparator.comparingDouble(node -> node.x)).toList();
        if (actions.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_actions"));
        // The route is placed 190 units left of the leftmost action. Every edge touching a
        // selected node is removed, including links to unselected nodes, and then route → first →
        // second and so on are connected in x order.
        project().edit(() -> { CombatGraph.Node route = NativeAdapter.of(project().format).newRoute(project().document, project().graph); route.x = actions.get(0).x - 190; route.y = actions.get(0).y; project().graph.edges.removeIf(edge -> draft().selected.contains(edge.to()) || draft().selected.contains(edge.from())); CombatGraph.Node parent = route; for (CombatGraph.Node action : actions) { project().graph.connect(parent.id, action.id); parent = action; } draft().selection = route.id; }); refresh();
    }

    private void renameNode() {
        if (node() == null) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_node_route"));
        CombatGraph.Node target = node();
        // Edits name, group, return route and slot as key=value lines. Lines without "=" and
        // unknown keys are ignored, and each key also has an alternate spelling accepted by the
        // switch below.
        dialog(WorkbenchI18n.tr("node.identity"), WorkbenchI18n.tr("node.identity_hint"), "name=" + target.name + "\ngroup=" + target.group + "\nreturnRoute=" + target.returnRoute + "\nslot=" + target.slot, value -> project().edit(() -> {
            for (String line : value.split("\n")) {
                String[] pair = line.split("=", 2);
                if (pair.length == 2) switch(pair[0]) {
                    case "name", "名称" -> {
                        // In Combat Evolution format a route's name is mirrored into rootName in
                        // its data.
                        target.name = pair[1]; if (target.kind == CombatGraph.Kind.ROUTE && project().format == CombatFormat.COMBAT_EVOLUTION) target.data.addProperty("rootName", target.name);
                    }
                    // A route may only be moved to a slot that the graph already defines.
                    case "group", "分组" -> target.group = pair[1]; case "returnRoute", "返回线路" -> target.returnRoute = pair[1]; case "slot", "行为组" -> { if (target.kind == CombatGraph.Kind.ROUTE && !project().graph.slots.contains(pair[1])) throw new IllegalArgumentException(WorkbenchI18n.tr("error.group_path")); target.slot = pair[1]; }
                    default -> {
                    }
                }
            }
        }));
    }

    private void editNode() {
        // The focused id is captured now, so the dialog's result goes to the node that was focused
        // when it opened.
        JsonObject current = inspected(); String previousId = draft().selection;
        // With no node focused the whole document is replaced and the graph is rebuilt from it by
        // the format adapter. Otherwise only that node's data is replaced.
        dialog(WorkbenchI18n.tr("node.json_title"), WorkbenchI18n.tr("node.json_hint"), WorkbenchProject.GSON.toJson(current), value -> { JsonObject parsed = JsonParser.parseString(value).getAsJsonObject(); project().edit(() -> { if (previousId.isEmpty()) { project().document = parsed; project().graph = NativeAdapter.of(project().format).read(parsed); } else project().graph.nodes.get(previousId).data = parsed; }); });
    }

    private void editDocument() {
        // The graph is rebuilt from the new document and the selection is cleared, since node ids
        // from the old graph may no longer exist.
        dialog(WorkbenchI18n.tr("json.title"), WorkbenchI18n.tr("json.hint"), WorkbenchProject.GSON.toJson(project().nativeJson()), value -> { JsonObject parsed = JsonParser.parseString(value).getAsJsonObject(); project().edit(() -> { project().document = parsed; project().graph = NativeAdapter.of(project().format).read(parsed); draft().selection = ""; draft().selected.clear(); }); });
    }

    private void editPhases() {
        // Requires a focused node whose animation is an AttackAnimation. Formats other than Combat
        // Evolution only report the phase count and stop there.
        CombatGraph.Node target = node(); if (target == null) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_attack")); var access = AnimationManager.byKey(JsonPath.text(target.data,"animation", "")); if (!(access != null && access.get() instanceof AttackAnimation attack)) throw new IllegalArgumentException(WorkbenchI18n.tr("error.not_attack")); if (project().format != CombatFormat.COMBAT_EVOLUTION) { message(WorkbenchI18n.tr("phases.unsupported", attack.phases.length)); return; }
        // An empty phase list is seeded with one row per animation phase, each with multipliers
        // 1.0 and DEFAULT stun.
        JsonArray phases = JsonPath.array(JsonPath.object(target.data,"animationParams"), "phaseParams").deepCopy(); if (phases.isEmpty()) for (int index = 0; index < attack.phases.length; index++) { JsonObject defaults = new JsonObject(); defaults.addProperty("phase", index); defaults.addProperty("damageMultiplier", 1.0); defaults.addProperty("impactMultiplier", 1.0); defaults.addProperty("armorNegationMultiplier", 1.0); defaults.addProperty("stunType", "DEFAULT"); phases.add(defaults); }
        // The array is stored on the node inside an edit and then handed to the array editor as
        // the same object, so rows edited there change the node's data. Rows added later start
        // with phase -1.
        project().edit(() -> { JsonObject params = JsonPath.object(target.data,"animationParams"); params.add("phaseParams", phases); target.data.add("animationParams", params); }); minecraft.setScreen(new WorkbenchArrayScreen(this, WorkbenchI18n.tr("phases.title", attack.phases.length), project(), phases, () -> { JsonObject row = new JsonObject(); row.addProperty("phase", -1); row.addProperty("damageMultiplier", 1.0); row.addProperty("impactMultiplier", 1.0); row.addProperty("armorNegationMultiplier", 1.0); row.addProperty("stunType", "DEFAULT"); return row; }));
    }

    private void menu(String title, List<WorkbenchMenu.Choice> choices) { minecraft.setScreen(new WorkbenchMenu(this, title, choices)); }
    private WorkbenchMenu.Choice choice(String name, Runnable action) { return new WorkbenchMenu.Choice(name, () -> run(action)); }
    /**
     * Node tools menu. Compare focuses the selected routes one after another through
     * comparisonRoute and previews each. Focus without a focused node jumps to the first node of
     * the graph.
     */
    private void nodeMenu() { menu(WorkbenchI18n.tr("node.menu_title"), List.of(choice(WorkbenchI18n.tr("node.group"),this::groupSelection), choice(WorkbenchI18n.tr("node.rename"),this::renameNode), choice(WorkbenchI18n.tr("node.copy"),this::copyNodes), choice(WorkbenchI18n.tr("node.paste"),this::pasteNodes), choice(WorkbenchI18n.tr("node.delete"), () -> { project().edit(() -> project().graph.delete(draft().selected)); draft().selected.clear(); draft().selection = ""; refresh(); }), choice(WorkbenchI18n.tr("node.compare"), () -> { List<CombatGraph.Node> routes = project().graph.nodes.values().stream().filter(node -> node.kind == CombatGraph.Kind.ROUTE && draft().selected.contains(node.id)).toList(); if (routes.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_routes")); draft().selection = routes.get(comparisonRoute++ % routes.size()).id; previewSelected(false); }), choice(WorkbenchI18n.tr("node.focus"), () -> { CombatGraph.Node target = node() == null ? project().graph.nodes.values().stream().findFirst().orElse(null) : node(); if (target != null) { draft().view.x = 15 - target.x * draft().view.zoom; draft().view.y = 15 - target.y * draft().view.zoom; } }), choice(WorkbenchI18n.tr("node.edit_json"),this::editNode))); }

    private void eventMenu() {
        if (node() == null || node().kind != CombatGraph.Kind.ACTION) throw new IllegalArgumentException(WorkbenchI18n.tr("error.select_action"));
        // Epic Fight format has no event lists, and the field names depend on the format. The
        // behavior-start list exists only for Combat Evolution.
        if (project().format == CombatFormat.EPIC_FIGHT) throw new IllegalArgumentException(WorkbenchI18n.tr("error.ef_events")); boolean ce = project().format == CombatFormat.COMBAT_EVOLUTION;
        List<WorkbenchMenu.Choice> choices = new ArrayList<>(List.of(choice(WorkbenchI18n.tr("events.time"), () -> editEvents(ce ? "timeEvents" : "command_list")), choice(WorkbenchI18n.tr("events.hit"), () -> editEvents(ce ? "hitEvents" : "hit_command_list")), choice(WorkbenchI18n.tr("events.block"), () -> editEvents(ce ? "blockedEvents" : "blocked_command_list")))); if (ce) choices.add(choice(WorkbenchI18n.tr("events.start"), () -> editEvents("onBehaviorStart"))); menu(WorkbenchI18n.tr("events"), choices);
    }

    private void editEvents(String field) {
        // Events need a node with an animation, except the behavior-start list.
        CombatGraph.Node target = node(); if (!field.equals("onBehaviorStart") && !target.data.has("animation")) throw new IllegalArgumentException(WorkbenchI18n.tr("error.event_action"));
        // A field that is present must be an array whose entries are all objects.
        if (target.data.has(field) && !target.data.get(field).isJsonArray()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.event_array", field)); JsonArray source = JsonPath.array(target.data, field); if (source.asList().stream().anyMatch(value -> !value.isJsonObject())) throw new IllegalArgumentException(WorkbenchI18n.tr("error.event_object", field));
        // A missing array is attached to the node inside an edit, so the editor below changes data
        // that belongs to the node.
        if (!target.data.has(field)) project().edit(() -> target.data.add(field, source));
        // New rows start with an empty command and a per-format target flag, plus the time, phase
        // or parry defaults that the chosen field uses.
        minecraft.setScreen(new WorkbenchArrayScreen(this, WorkbenchI18n.tr("events.title", field), project(), source, () -> { JsonObject row = new JsonObject(); row.addProperty("command", ""); boolean ce = project().format == CombatFormat.COMBAT_EVOLUTION; row.addProperty(ce ? "onTarget" : "execute_at_target", false); if (field.equals("command_list")) row.addProperty("time", 0.0); if (field.equals("timeEvents")) { row.addProperty("type", "IN_TIME"); row.addProperty("timeStart", 0.0); row.addProperty("timeEnd", 1.0); } if (field.equals("hitEvents")) { row.addProperty("type", "SUCCESS"); row.addProperty("phase", -1); } if (field.equals("blockedEvents")) { row.addProperty("phase", -1); row.addProperty("parried", false); } if (field.equals("blocked_command_list")) row.addProperty("is_parry", false); return row; }));
    }

    private void chooseWeapon() {
        // The NPC option clears both override keys. The player option stores the encoded main hand
        // stack. The registry option stores an item id and removes any stack, which would
        // otherwise take precedence in createPreview.
        menu(WorkbenchI18n.tr("weapon.source"), List.of(choice(WorkbenchI18n.tr("weapon.npc"), () -> { project().edit(() -> { project().preview.remove("weapon"); project().preview.remove("weaponStack"); }); refresh(); }), choice(WorkbenchI18n.tr("weapon.player"), () -> { ItemStack stack = minecraft.player.getMainHandItem().copy(); project().edit(() -> { project().preview.remove("weapon"); project().preview.addProperty("weaponStack", stack.saveOptional(npc.registryAccess()).toString()); }); refresh(); }), choice(WorkbenchI18n.tr("weapon.registry"), () -> dialog(WorkbenchI18n.tr("weapon.title"), WorkbenchI18n.tr("weapon.hint"), BuiltInRegistries.ITEM.getKey(npc.getMainHandItem().getItem()).toString(), value -> { ResourceLocation id = ResourceLocation.tryParse(value.strip()); if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException(WorkbenchI18n.tr("error.item_missing")); project().edit(() -> { project().preview.remove("weaponStack"); project().preview.addProperty("weapon", id.toString()); }); }))));
    }

    private void previewOptions() {
        // Closing first saves the current playback state before the settings screen takes over.
        closePreview();
        JsonObject savedOptions = project().preview.deepCopy();
        // Missing options are filled with the same defaults createPreview falls back to, so the
        // settings screen shows every option with its effective value.
        if (!savedOptions.has("skeleton")) savedOptions.addProperty("skeleton", false);
        if (!savedOptions.has("colliders")) savedOptions.addProperty("colliders", true);
        if (!savedOptions.has("trails")) savedOptions.addProperty("trails", true);
        if (!savedOptions.has("targetModel")) savedOptions.addProperty("targetModel", "");
        if (!savedOptions.has("targetArmature")) savedOptions.addProperty("targetArmature", "epicfight:entity/biped");
        if (!savedOptions.has("targetDistance")) savedOptions.addProperty("targetDistance", 2.0);
        if (!savedOptions.has("speed")) savedOptions.addProperty("speed", 1.0);
        if (!savedOptions.has("loop")) savedOptions.addProperty("loop", false);
        if (!savedOptions.has("showWeapon")) savedOptions.addProperty("showWeapon", true);
        // The filled copy replaces the settings inside an edit, making the change undoable.
        project().edit(() -> project().preview = savedOptions); minecraft.setScreen(new PreviewSettingsScreen(this, project()));
    }

    /**
     * Duplicates the active project through JSON, adding "_copy" to the id and a prefix to the
     * source, then switches to the duplicate.
     */
    private void copyProject() { WorkbenchProject copy = WorkbenchProject.fromJson(project().toJson()); copy.edit(() -> { copy.id += "_copy"; copy.source = "工作副本 · " + copy.source; }); drafts.add(new Draft(copy)); activeDraft = drafts.size() - 1; refresh(); }

    private void projectMenu() {
        List<WorkbenchMenu.Choice> choices = new ArrayList<>();
        // Lists every draft, marking the active one with a bullet and unsaved ones with " *".
        for (int i = 0; i < drafts.size(); i++) { int index = i; WorkbenchProject item = drafts.get(i).project; choices.add(choice((i == activeDraft ? "● " : "") + item.id + (item.dirty()?" *" : ""), () -> { closePreview(); activeDraft = index; refresh(); })); }
        // Closing removes the active draft, with a confirmation when it is dirty. A blank draft
        // replaces the last one, and the active index is clamped back into range.
        choices.add(choice(WorkbenchI18n.tr("project.close"), () -> { Runnable close = () -> { closePreview(); drafts.remove(activeDraft); if (drafts.isEmpty()) drafts.add(new Draft(WorkbenchProject.create())); activeDraft = Math.min(activeDraft, drafts.size() - 1); refresh(); }; if (project().dirty()) confirm(WorkbenchI18n.tr("project.close_confirm"), close); else close.run(); })); menu(WorkbenchI18n.tr("project.list_title"), choices);
    }

    /**
     * Expects exactly two lines: resource id, then directory. The native path is computed inside
     * the edit, so an exception it raises surfaces as the error message.
     */
    private void editIdentity() { dialog(WorkbenchI18n.tr("identity.title"),WorkbenchI18n.tr("identity.hint"), project().id + "\n" + project().directory, value -> { String[] parts = value.strip().split("\n"); if (parts.length != 2) throw new IllegalArgumentException(WorkbenchI18n.tr("identity.error")); project().edit(() -> { project().id = parts[0].strip(); project().directory = parts[1].strip(); WorkbenchFiles.nativePath(project()); }); }); }
    private Path workDirectory() { return minecraft.gameDirectory.toPath().resolve("cnpcef-workbench"); }

    private void saveProject(boolean saveAs) {
        if (!saveAs && draft().savedPath != null) { writeProject(draft().savedPath, true); return; }
        // The suggested file name replaces ':' and '/' with '_'. For example "ns:npc/guard"
        // becomes "ns_npc_guard.efblueprint.json".
        String fileName = project().id.replace(':', '_').replace('/', '_') + ".efblueprint.json";
        // An existing file needs a confirmation before it is overwritten.
        dialog(WorkbenchI18n.tr("save"), WorkbenchI18n.tr("save.hint"), workDirectory().resolve(fileName).toString(), value -> { Path path = Path.of(value.strip()); if (Files.exists(path)) confirm(WorkbenchI18n.tr("save.overwrite", path), () -> writeProject(path, true)); else writeProject(path, false); });
    }

    /**
     * The whole project is written as a workbench file. The path is remembered for plain saves and
     * the project is marked clean.
     */
    private void writeProject(Path path, boolean overwrite) { closePreview(); try { WorkbenchFiles.save(path, project().toJson(), overwrite); draft().savedPath = path; project().markSaved(); message(WorkbenchI18n.tr("saved", path)); } catch (IOException exception) { throw new IllegalArgumentException(exception.getMessage(), exception); } refresh(); }

    private void export(boolean all) {
        // Export all covers every open draft, and otherwise only the active project.
        List<WorkbenchProject> targets = all ? drafts.stream().map(value -> value.project).toList() : List.of(project());
        List<String> problems = targets.stream().flatMap(value -> validate(value).stream().map(error -> value.id + "：" + error)).toList();
        // Any validation problem cancels the export, switches to the validation page and reports
        // the first problem found.
        if (!problems.isEmpty()) { page = 6; refresh(); throw new IllegalArgumentException(WorkbenchI18n.tr("export.blocked", problems.get(0))); }
        // Before choosing a path the user confirms a summary of the formats, the project count and
        // each native path.
        String message = WorkbenchI18n.tr("export.review", targets.stream().map(value -> WorkbenchLabels.format(value.format)).distinct().toList(), targets.size(), String.join("\n", targets.stream().map(WorkbenchFiles::nativePath).toList()));
        // A single export writes the native JSON and export all writes a datapack zip. Each asks
        // before overwriting an existing file, and an IOException becomes the error text.
        confirm(message, () -> dialog(WorkbenchI18n.tr("export.title", all ? WorkbenchI18n.tr("datapack_zip") : WorkbenchLabels.format(project().format) + " JSON"), WorkbenchI18n.tr("export.hint"), workDirectory().resolve(all ? "combat-datapack.zip" : project().id.replace(':', '_').replace('/', '_') + ".json").toString(), value -> { Path path = Path.of(value.strip()); Consumer<Boolean> write = overwrite -> { try { if (all) WorkbenchFiles.exportPack(path, targets, overwrite); else WorkbenchFiles.save(path, targets.get(0).nativeJson(), overwrite); message(WorkbenchI18n.tr("exported", path)); } catch (IOException exception) { throw new IllegalArgumentException(exception.getMessage(), exception); } }; if (Files.exists(path)) confirm(WorkbenchI18n.tr("export.overwrite", path, targets.size()), () -> write.accept(true)); else write.accept(false); }));
    }

    /**
     * All dialogs return to this screen, and their handlers run there.
     */
    private void dialog(String title, String hint, String initial, Consumer<String> handler) { minecraft.setScreen(new WorkbenchDialog(this, title, hint, initial, handler)); }
    /**
     * The screen is restored before the action runs, so anything the action opens, such as a
     * dialog, shows on top of this screen.
     */
    private void confirm(String message, Runnable action) { minecraft.setScreen(new ConfirmScreen(confirmed -> { minecraft.setScreen(this); if (confirmed) run(action); }, Component.literal(WorkbenchI18n.tr("confirm.title")), Component.literal(message))); }
    /**
     * Clears the preset selection and any partial reply, then asks for the index with an empty
     * name under a new token, so older replies are ignored.
     */
    private void requestIndex() { if (page == 1) closePreview(); presetProject = null; presetDraft = null; selectedPreset = null; chunks = null; PacketDistributor.sendToServer(new WorkbenchNetwork.Request(++requestToken, "")); message(WorkbenchI18n.tr("catalog.loading")); refresh(); }
    private void open(Catalog entry) { open(entry, false); }
    private void open(Catalog entry, boolean preset) { open(entry, preset, false); }
    /**
     * Local entries open right away, either as the preset card or as a new draft. Server entries
     * are requested by name, and receive() later calls open again with the fetched content. Combat
     * Evolution files are refused when that mod is not loaded.
     */
    private void open(Catalog entry, boolean preset, boolean serverLoaded) { if (preset) selectedPreset = entry; if (entry.local != null) { WorkbenchProject project = entry.local.open(); if (project.format == CombatFormat.COMBAT_EVOLUTION && !ceLoaded) throw new IllegalArgumentException(WorkbenchI18n.tr("error.ce_missing")); if (preset) { closePreview(); presetProject = project; presetDraft = new Draft(project, serverLoaded); selectedBranch = 0; } else { closePreview(); drafts.add(new Draft(project, serverLoaded)); activeDraft = drafts.size() - 1; comboRoute = ""; } refresh(); } else { chunks = null; requestedSource = entry.source; requestedPreset = preset; if (preset) { closePreview(); presetProject = null; presetDraft = null; refresh(); } PacketDistributor.sendToServer(new WorkbenchNetwork.Request(++requestToken, entry.name)); message(WorkbenchI18n.tr("catalog.reading", entry.name)); } }

    private void receive(WorkbenchNetwork.Reply reply) {
        // Replies to older requests are dropped.
        if (reply.token() != requestToken) return;
        // The first chunk sizes the buffer from the reply's count.
        if (chunks == null) chunks = new String[reply.count()];
        // A count that differs from the buffer means chunks from different replies, so the
        // assembly is discarded with an error.
        if (chunks.length != reply.count()) { chunks = null; message(WorkbenchI18n.tr("error.chunks")); return; }
        chunks[reply.index()] = reply.text();
        // Waits until every slot has arrived, in whatever order the chunks come.
        if (Arrays.stream(chunks).anyMatch(Objects::isNull)) return;
        String content = String.join("", chunks); chunks = null;
        // ERROR replies map known server texts to localized messages. INDEX replaces every server
        // entry while keeping local imports. Any other resource is parsed as the file at
        // data/<namespace>/<path> and opened. It counts as server-loaded only when its path starts
        // with its format's NPC directory.
        run(() -> { if (reply.resource().equals("ERROR")) { message(switch(content) { case "读取服务器数据包需要管理员权限" -> WorkbenchI18n.tr("network.permission"); case "无效战斗配置资源路径" -> WorkbenchI18n.tr("network.path"); case "配置超过 16 MiB" -> WorkbenchI18n.tr("file.json_size"); case "资源目录超过 16 MiB" -> WorkbenchI18n.tr("network.catalog_size"); default -> content; }); return; } if (reply.resource().equals("INDEX")) { catalog.removeIf(item -> item.local == null); for (var value : JsonParser.parseString(content).getAsJsonArray()) { JsonObject entry = value.getAsJsonObject(); catalog.add(new Catalog(entry.get("path").getAsString(), entry.get("source").getAsString(), null)); } message(WorkbenchI18n.tr("catalog.refreshed")); } else { ResourceLocation id = ResourceLocation.parse(reply.resource()); WorkbenchFiles.Entry parsed = WorkbenchFiles.parse("data/" + id.getNamespace() + "/" + id.getPath(), requestedSource, content, CombatFormat.INDESTRUCTIBLE); Catalog entry = new Catalog(reply.resource(), requestedSource, parsed); open(entry, requestedPreset, id.getPath().startsWith(parsed.format().npcDirectory + "/")); message(WorkbenchI18n.tr(requestedPreset ? "catalog.selected" : "catalog.opened", parsed.id())); } refresh(); });
    }

    private String jsonPreview() {
        // Rebuilds the text only when the project or its revision changes. If native export fails,
        // the error is shown with the inspected JSON.
        if (jsonProject != project() || jsonRevision != project().revision) { jsonProject = project(); jsonRevision = project().revision; try { jsonText = WorkbenchProject.GSON.toJson(project().nativeJson()); } catch (RuntimeException exception) { jsonText = WorkbenchI18n.tr("json.blocked", exception.getMessage(), WorkbenchProject.GSON.toJson(inspected())); } }
        return jsonText;
    }

    public void tick() {
        // A rebuild waits while the mouse is held and while the inspector refuses to flush. The
        // search box's focus and cursor are carried across init(), so typing continues after each
        // rebuild.
        if (rebuild && !mouseDown) { if (!flush()) return; boolean focused = search != null && search.isFocused(); int cursor = focused ? search.getCursorPosition() : 0; init(); if (focused && search != null) { setFocused(search); search.setFocused(true); search.moveCursorTo(cursor, false); } }
        if (preview != null) try {
            // On the editing pages, a revision change replays the current branch so the preview
            // follows edits. The presets and animation pages never reload here. Any failure closes
            // the preview and shows the reason.
            if (page != 1 && previewRevision != project().revision && page != 4) previewSelected(true); previewRevision = previewOwner.revision; preview.tick();
        } catch (RuntimeException exception) { previewError = WorkbenchI18n.tr("preview.unavailable", exception.getMessage()); closePreview(); }
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, WorkbenchStyle.BACKGROUND); graphics.fill(0, 0, navWidth, height, WorkbenchStyle.PANEL);
        // Draws the accent bar beside the nav slot that maps to the current page.
        for (int index = 0; index < NAV_ORDER.length; index++) if (NAV_ORDER[index] == page) graphics.fill(0, 48 + index * 25, 3, 68 + index * 25, WorkbenchStyle.ACCENT);
        // The title shows the page name, project id and a dirty marker, and on other pages a count
        // of other drafts with unsaved changes.
        String title = page == 1 ? WorkbenchI18n.tr("presets.title") : WorkbenchI18n.tr(PAGES[page]) + "   " + project().id + (project().dirty() ? WorkbenchI18n.tr("dirty") : "");
        long otherDirty = drafts.stream().filter(value -> value != draft() && value.project.dirty()).count();
        if (page != 1 && otherDirty > 0) title += WorkbenchI18n.tr("dirty.others", otherDirty);
        graphics.drawString(font, font.plainSubstrByWidth(title, bodyWidth), bodyX, 8, WorkbenchStyle.ACCENT, false);
        // The second line names the NPC and the Epic Fight model its display data reports, or a
        // none label.
        var viewedModel = ((IDataDisplay) npc.display).cnpcef$getEFModel(); String context = WorkbenchI18n.tr("npc.context", npc.getDisplayName().getString(), viewedModel == null?WorkbenchI18n.tr("none") : viewedModel); graphics.drawString(font, font.plainSubstrByWidth(context, bodyWidth), bodyX, 24, WorkbenchStyle.MUTED, false);
        super.render(graphics, mouseX, mouseY, partialTick);
        // The preview is drawn after the widgets, and a render failure closes it instead of
        // breaking the frame.
        if (preview != null) try { preview.render(graphics, mouseX, mouseY, partialTick); }
        catch (RuntimeException exception) { previewError = WorkbenchI18n.tr("preview.failed", exception.getMessage()); closePreview(); }
        // Tells the canvas which node is playing so it can mark it.
        if (canvas != null) canvas.playing = preview == null ? "" : preview.node();
        if (page == 1) {
            int cardX = bodyX + Math.min(520, bodyWidth * 3 / 5) + 12, cardW = Math.min(400, width - cardX - 8);
            String selectedTitle = presetProject == null ? WorkbenchI18n.tr("presets.choose") : catalogTitle(selectedPreset); String sourceText = presetProject == null ? WorkbenchI18n.tr("presets.choose_hint") : presetProject.id;
            graphics.drawString(font, font.plainSubstrByWidth(selectedTitle,cardW), cardX, 49, WorkbenchStyle.TEXT, false); graphics.drawString(font, font.plainSubstrByWidth(sourceText,cardW), cardX, 66, WorkbenchStyle.MUTED, false);
            // The preset card states whether the preset can be applied or only edited, using the
            // same checks as the apply button, and shows its source as a tooltip.
            if (presetProject != null) { String state = presetDraft.serverLoaded && presetProject.format == CombatFormat.EPIC_FIGHT && NpcPatchReloadListener.clientModels().contains(ResourceLocation.tryParse(presetProject.id)) ? WorkbenchI18n.tr("presets.ready", WorkbenchLabels.format(presetProject.format)) : WorkbenchI18n.tr("presets.edit_only"); graphics.drawString(font, font.plainSubstrByWidth(state, cardW), cardX, 132, WorkbenchStyle.MUTED, false); if (mouseX >= cardX && mouseX < cardX + cardW && mouseY >= 45 && mouseY < 85) setTooltipForNextRenderPass(Component.literal(WorkbenchI18n.tr("presets.source", presetProject.id, WorkbenchLabels.source(presetProject.source)))); }
        }
        if (timelineX >= 0) renderTimeline(graphics, mouseX, mouseY);
        // Clears the footer band so the status line is not drawn over widgets.
        graphics.fill(bodyX, height - 22, width, height, WorkbenchStyle.BACKGROUND);
        // Preview errors appear only on the presets, blueprint, combos and animation pages, with
        // the full text in a tooltip.
        if (!previewError.isEmpty() && page >= 1 && page <= 4) { graphics.drawString(font, font.plainSubstrByWidth(previewError, bodyWidth), bodyX, height - 32, WorkbenchStyle.ERROR, false); if (mouseX >= bodyX && mouseY >= height - 34 && mouseY < height - 22) setTooltipForNextRenderPass(font.split(Component.literal(previewError), Math.min(520, bodyWidth))); }
        // The status message replaces the page's help text until a page change clears it.
        String help = switch (page) { case 0 -> WorkbenchI18n.tr("help.config"); case 1 -> WorkbenchI18n.tr("help.presets"); case 2 -> WorkbenchI18n.tr("help.blueprint"); case 3 -> WorkbenchI18n.tr("help.combos"); case 4 -> WorkbenchI18n.tr("help.animations"); default -> WorkbenchI18n.tr("help.files"); }; graphics.drawString(font, font.plainSubstrByWidth(status.isEmpty()?help : status, bodyWidth), bodyX, height - 15, WorkbenchStyle.MUTED, false);
        if (mouseX >= bodyX && mouseY >= height - 22) setTooltipForNextRenderPass(font.split(Component.literal(status.isEmpty()?help : status), Math.min(520, bodyWidth)));
    }

    private void renderTimeline(GuiGraphics graphics, int mouseX, int mouseY) {
        // Spans from timelineX to 8 pixels short of the right edge.
        int left = timelineX, y = height - 69, timelineWidth = width - left - 8; graphics.fill(left, y, left + timelineWidth, y + 21, WorkbenchStyle.PANEL);
        if (preview == null || preview.steps.isEmpty()) return;
        double duration = preview.duration(); double cursor = 0;
        for (var step : preview.steps) {
            // Each step gets width in proportion to its share of the total duration. For example
            // with 2.0 s total and 400 px, a 0.5 s step takes 100 px. The playing step is
            // highlighted, and a label is drawn only on segments wider than 24 px.
            int segmentLeft = left + (int) (cursor / duration * timelineWidth); cursor += step.duration(); int right = left + (int) (cursor / duration * timelineWidth); graphics.fill(segmentLeft, y, right - 1, y + 18, step.node().equals(preview.node()) ? 0xFF805A9E : WorkbenchStyle.BORDER); var action = project().graph.nodes.get(step.node()); if (right - segmentLeft > 24) graphics.drawString(font, font.plainSubstrByWidth(action == null ? WorkbenchLabels.animation(step.animation()) : WorkbenchLabels.node(action), right - segmentLeft - 5), segmentLeft + 3, y + 5, WorkbenchStyle.TEXT, false);
        }
        // The marker sits at time / duration of the width. In Epic Fight format only a
        // raw-sampling note is added, and in the other formats the current step's speed,
        // multipliers, stamina and transition are added.
        int marker = left + (int) (preview.time / duration * timelineWidth); graphics.fill(marker, y - 2, marker + 1, y + 23, WorkbenchStyle.ACCENT); var current = preview.current(); String text = String.format(Locale.ROOT, "%.2f / %.2fs · %s", preview.time, duration, preview.phaseInfo()); if (current != null && project().format == CombatFormat.EPIC_FIGHT) text += WorkbenchI18n.tr("timeline.raw_sampling");
        else if (current != null) { JsonObject damage = JsonPath.object(current.data(), "damage_modifier"); if (project().format == CombatFormat.COMBAT_EVOLUTION) { JsonObject phase = new JsonObject(); for (var value : JsonPath.array(JsonPath.object(current.data(), "animationParams"), "phaseParams")) if (value.isJsonObject() && JsonPath.number(value.getAsJsonObject(), "phase", -1) == -1) phase = value.getAsJsonObject(); for (var value : JsonPath.array(JsonPath.object(current.data(), "animationParams"), "phaseParams")) if (value.isJsonObject() && JsonPath.number(value.getAsJsonObject(), "phase", -1) == preview.phaseIndex()) phase = value.getAsJsonObject(); damage = new JsonObject(); damage.addProperty("damage", JsonPath.number(phase, "damageMultiplier", 1)); damage.addProperty("impact", JsonPath.number(phase, "impactMultiplier", 1)); damage.addProperty("armor_negation", JsonPath.number(phase, "armorNegationMultiplier", 1)); } text += WorkbenchI18n.tr("timeline.stats", current.speed(), JsonPath.number(damage,"damage", 1), JsonPath.number(damage,"impact", 1), JsonPath.number(damage, "armor_negation", 1), JsonPath.number(current.data(), "stamina", JsonPath.number(current.data(),"staminaCost", 0)), current.transition()); }
        graphics.drawString(font, font.plainSubstrByWidth(text, timelineWidth), left, y + 25, WorkbenchStyle.MUTED, false);
        // The tooltip names the current and next node, or the raw animation id when the step has
        // no graph node, for example a library preview.
        if (mouseX >= left && mouseX < left + timelineWidth && mouseY >= y && mouseY < height - 22) { var node = project().graph.nodes.get(preview.node()); var nextNode = project().graph.nodes.get(preview.nextNode()); setTooltipForNextRenderPass(Component.literal(WorkbenchI18n.tr("timeline.nodes", text, node == null ? current.animation() : WorkbenchLabels.node(node), nextNode == null ? WorkbenchI18n.tr("end") : WorkbenchLabels.node(nextNode)))); }
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click outside the inspector first commits its text. If that is refused, the click is
        // consumed and nothing else reacts.
        if (inspector != null && !inspector.isMouseOver(mouseX, mouseY) && !flush()) return true;
        mouseDown = true;
        // A press in the timeline band pauses playback and seeks to the pointer, then starts a
        // timeline drag.
        if (timelineX >= 0 && mouseY >= height - 71 && mouseY <= height - 48 && mouseX >= timelineX) { if (preview != null && !preview.steps.isEmpty()) { timelineDragging = true; preview.playing = false; seekMouse(mouseX); return true; } }
        // Records whether the press began on the canvas or on the model, so later drags go to that
        // widget even when the pointer leaves it.
        canvasDragging = canvas != null && canvas.isMouseOver(mouseX, mouseY); modelDragging = preview != null && preview.model.isMouseOver(mouseX, mouseY); return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer to a fraction of the timeline width clamped to 0–1, then multiplies it by
     * the total duration.
     */
    private void seekMouse(double mouseX) { preview.seek(Math.max(0, Math.min(1, (mouseX - timelineX) / (width - timelineX - 8))) * preview.duration()); }
    /**
     * Drags go, in order, to the timeline, then a library item being dragged, which swallows the
     * drag, then the canvas, then the model, before default handling.
     */
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { if (timelineDragging) { seekMouse(mouseX); return true; } if (!draggingTemplate.isEmpty() && canvas != null && canvas.isMouseOver(mouseX, mouseY)) return true; if (!draggingAnimation.isEmpty()) return true; if (canvasDragging && canvas != null) return canvas.mouseDragged(mouseX, mouseY, button, dragX, dragY); if (modelDragging && preview != null) return preview.model.mouseDragged(mouseX, mouseY, button, dragX, dragY); return super.mouseDragged(mouseX, mouseY, button, dragX, dragY); }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        mouseDown = false;
        // A template dropped on the canvas becomes a node at that point. One dropped between the
        // body's left edge and the canvas is placed 40 pixels inside the canvas corner.
        if (!draggingTemplate.isEmpty() && canvas != null) { String type = draggingTemplate; if (canvas.isMouseOver(mouseX, mouseY)) run(() -> addNode(type, canvas.worldX(mouseX), canvas.worldY(mouseY))); else if (mouseX < canvas.getX() && mouseX >= bodyX) run(() -> addNode(type, canvas.worldX(canvas.getX() + 40), canvas.worldY(canvas.getY() + 40))); }
        draggingTemplate = ""; timelineDragging = false;
        // An animation dropped on an ACTION node replaces its animation, and elsewhere on the
        // canvas it becomes a new node. Dropped off the canvas, it is only previewed. The inspector,
        // flushed at the press, is dropped so that the rebuild's flush cannot write its old text back.
        if (!draggingAnimation.isEmpty() && canvas != null) { String animation = draggingAnimation; run(() -> { if (canvas.isMouseOver(mouseX, mouseY)) { CombatGraph.Node target = canvas.hit(mouseX, mouseY); if (target != null && target.kind == CombatGraph.Kind.ACTION) { project().edit(() -> { target.data.addProperty("animation", animation); target.name = animation; }); inspector = null; } else addAnimationNode(animation, canvas.worldX(mouseX), canvas.worldY(mouseY)); refresh(); } else previewAnimation(animation); }); }
        // Drag state is cleared on every release, wherever the drop landed.
        draggingAnimation = "";
        // The canvas is told about the release so it can finish its own drag or selection.
        if (canvasDragging && canvas != null) { canvasDragging = false; return canvas.mouseReleased(mouseX, mouseY, button); }
        modelDragging = false; return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * On the combos page, scrolling below the preview and above the timeline moves the action list
     * two entries per notch, never below 0.
     */
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) { if (page == 3 && preview != null && mouseX >= preview.model.getX() && mouseX < preview.model.getX() + preview.model.getWidth() && mouseY > preview.model.getY() + preview.model.getHeight() && mouseY < height - 103) { comboOffset = Math.max(0, comboOffset - (int) Math.signum(vertical) * 2); refresh(); return true; } return super.mouseScrolled(mouseX, mouseY, horizontal, vertical); }

    @Override public boolean keyPressed(int key, int scan, int flags) {
        // Escape on the animation page returns to the page it was entered from instead of closing
        // the workbench.
        if (key == GLFW.GLFW_KEY_ESCAPE && page == 4) { if (flush()) returnFromAnimations(); return true; }
        // The presets page has no drafts to edit, so none of the editing shortcuts apply.
        if (page == 1) return super.keyPressed(key, scan, flags);
        // Ctrl+S saves, and with Shift held it always asks for a path.
        if (hasControlDown() && key == GLFW.GLFW_KEY_S) { if (flush()) run(() -> saveProject(hasShiftDown())); return true; }
        if (hasControlDown() && key == GLFW.GLFW_KEY_Z) { history(false); return true; }
        if (hasControlDown() && key == GLFW.GLFW_KEY_Y) { history(true); return true; }
        // While a text field or the inspector has focus, other keys go to it. Otherwise Ctrl+C,
        // Ctrl+V and Ctrl+A act on canvas nodes.
        if (getFocused() instanceof EditBox || getFocused() == inspector) return super.keyPressed(key, scan, flags); if (hasControlDown()) { if (key == GLFW.GLFW_KEY_C) { run(this::copyNodes); return true; } if (key == GLFW.GLFW_KEY_V) { run(this::pasteNodes); return true; } if (key == GLFW.GLFW_KEY_A && canvas != null) { draft().selected.addAll(project().graph.nodes.keySet()); return true; } }
        // Delete removes every selected node in a single edit and clears the focus.
        if (key == GLFW.GLFW_KEY_DELETE && canvas != null) { project().edit(() -> project().graph.delete(draft().selected)); draft().selected.clear(); draft().selection = ""; refresh(); return true; } return super.keyPressed(key, scan, flags);
    }

    @Override public void onClose() {
        // Closing first commits the inspector, then asks for confirmation if any draft has unsaved
        // changes.
        if (!flush()) return; closePreview(); List<String> dirty = drafts.stream().filter(value -> value.project.dirty()).map(value -> value.project.id).toList();
        // The network receiver is replaced with a no-op so replies arriving after the screen
        // closes are discarded.
        if (!dirty.isEmpty()) confirm(WorkbenchI18n.tr("close.confirm", String.join(", ", dirty)), () -> { WorkbenchNetwork.receiver = reply -> { }; minecraft.setScreen(parent); });
        else { WorkbenchNetwork.receiver = reply -> { }; minecraft.setScreen(parent); }
    }

    /**
     * Saves and removes the preview whenever the screen is taken down, including when a dialog or
     * menu opens over it, and resets drag flags so no stale drag survives the return.
     */
    @Override public void removed() { closePreview(); modelDragging = false; canvasDragging = false; mouseDown = false; super.removed(); }
    /**
     * The game keeps running while the workbench is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
