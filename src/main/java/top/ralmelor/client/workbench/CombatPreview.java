/*
 * Plays back combat-graph routes on an offscreen skinned model for preview. The constructor
 * resolves armature and mesh keys from the project document into a PreviewModel. `routes` lists
 * every start-to-leaf path through a CombatGraph, and `load` turns the action nodes of one path
 * into timed Steps. `tick` and `seek` share the `time`, `current` and `animation` fields to move
 * along that step list and drive the model's animator. A caller builds the preview, loads a route,
 * ticks or seeks, renders, and finally closes it to destroy the model.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.ralmelor.workbench.CombatFormat;
import top.ralmelor.workbench.CombatGraph;
import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.Vec4f;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;

final class CombatPreview implements AutoCloseable {
    final PreviewModel model;
    private final CombatFormat format;
    /**
     * Position in seconds along the whole loaded route; `seek` keeps it within [0, duration()].
     */
    double time;
    double speed = 1.0D;
    /**
     * Index into `steps` of the step being shown, or -1 when none is bound; a change in this index
     * is what makes `seek` rebind the animation.
     */
    private int current = -1;
    final List<Step> steps = new ArrayList<>();
    boolean playing, loop;
    private AssetAccessor<? extends StaticAnimation> animation;

    CombatPreview(int x, int y, int w, int h, WorkbenchProject project, ResourceLocation figure,
                  LivingEntity carrier, ItemStack main, ItemStack off) {
        format = project.format;
        JsonObject document = project.document;
        // Epic Fight projects in the NPC directory always use the biped armature, whatever the
        // document says.
        String armatureKey = format == CombatFormat.EPIC_FIGHT && project.directory.equals(format.npcDirectory)
                ? "epicfight:entity/biped" : JsonPath.text(document, "armature", "");
        String modelKey = JsonPath.text(document, "model", "");
        if (armatureKey.isEmpty() || modelKey.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.missing_definition"));
        AssetAccessor<Armature> armature = Armatures.getOrCreate(ResourceLocation.parse(armatureKey), Armature::new);
        AssetAccessor<SkinnedMesh> mesh = Meshes.getOrCreate(ResourceLocation.parse(modelKey),
                loader -> loader.loadSkinnedMesh((arrays, parts, parent, renderProperties) -> new SkinnedMesh(arrays, parts,
                        (SkinnedMesh)parent, renderProperties)));
        // Unresolved assets are rejected here so the preview model is never built around a null
        // armature or mesh.
        if (armature.get() == null || mesh.get() == null) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("preview.missing_resource"));
        }
        model = new PreviewModel(x, y, w, h, armature, mesh);
        model.setFigureTexture(figure);
        model.setEquipment(carrier, main, off);
        model.setBackgroundClearColor(new Vec4f(0.039F, 0.047F, 0.059F, 1.0F));
    }

    /** Enumerates every chain from the start node to a leaf, rejecting cycles and excessive branching. */
    static List<List<CombatGraph.Node>> routes(CombatGraph graph, String start) {
        List<List<CombatGraph.Node>> result = new ArrayList<>();
        CombatGraph.Node first = graph.nodes.get(start);
        if (first != null) walk(graph, first, new ArrayList<>(), new HashSet<>(), result);
        return result;
    }

    private static void walk(CombatGraph graph, CombatGraph.Node node, List<CombatGraph.Node> path,
                             Set<String> active, List<List<CombatGraph.Node>> result) {
        // The limit is checked before visiting each node, so once 256 complete routes exist, any
        // further node visit throws.
        if (result.size() >= 256) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.too_many_branches"));
        // `active` holds only the ids on the current path, so a node reachable through two
        // branches is allowed and only a true cycle fails.
        if (!active.add(node.id)) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.cycle"));
        path.add(node);
        // The path list is reused across the recursion, so each finished route is stored as an
        // immutable copy.
        if (graph.children(node.id).isEmpty()) result.add(List.copyOf(path));
        else for (CombatGraph.Node child : graph.children(node.id)) walk(graph, child, path, active, result);
        // Backtracking undoes this node's additions so sibling branches start from the parent's
        // path.
        path.remove(path.size() - 1);
        active.remove(node.id);
    }


    void load(List<CombatGraph.Node> path) {
        List<Step> next = new ArrayList<>();
        for (CombatGraph.Node node : path) {
            // Only ACTION nodes become steps; every other node kind in the route is passed over.
            if (node.kind != CombatGraph.Kind.ACTION) continue;
            String animation = JsonPath.text(node.data, "animation", "");
            JsonObject parameters = JsonPath.object(node.data, "animationParams");
            // Epic Fight fixes speed at 1 and transition at 0; other formats prefer
            // `animationParams` values and fall back to legacy node fields.
            double speed = format == CombatFormat.EPIC_FIGHT ? 1.0
                    : JsonPath.number(parameters, "playSpeed", JsonPath.number(node.data, "play_speed", 1.0));
            double transition = format == CombatFormat.EPIC_FIGHT ? 0.0
                    : JsonPath.number(parameters, "transitionTime", JsonPath.number(node.data, "convert_time", 0.0));
            // Speed is checked even for wait steps, since `seek` later multiplies by it.
            if (!Double.isFinite(speed) || speed <= 0) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.invalid_speed", WorkbenchLabels.node(node)));
            double duration;
            // A node with no `animation` key is a wait step whose tick count becomes seconds, for
            // example a waitTime of 40 gives 2.0 s, with a floor of 0.05 s; an `animation` key
            // that is present but blank is an error instead.
            if (animation.isEmpty()) {
                if (node.data.has("animation")) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.no_animation", WorkbenchLabels.node(node)));
                // wait times are given in ticks
                duration = Math.max(0.05D, JsonPath.number(node.data, "waitTime",
                        JsonPath.number(node.data, "wanderTime",
                        JsonPath.number(node.data, "guardTime",
                        JsonPath.number(node.data, "wander", JsonPath.number(node.data, "guard", 1.0D))))) / 20.0D);
            } else {
                var instance = AnimationManager.byKey(animation);
                if (instance == null) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.missing_animation", animation));
                double total = instance.get().getTotalTime();
                // Meta animations and those with no positive finite length cannot be sampled by
                // time, so they are refused.
                if (!Double.isFinite(total) || total <= 0 || instance.get().isMetaAnimation())
                    throw new IllegalArgumentException(WorkbenchI18n.tr("preview.unsampleable", animation));
                // Duration is in preview seconds, for example a 1.2 s animation at speed 2 lasts
                // 0.6 s.
                duration = Math.max(0.05D, total / speed);
            }
            next.add(new Step(node.id, animation, speed, duration, transition, node.data));
        }
        // Steps are built in a separate list first, so a failing node leaves the previously loaded
        // route untouched.
        if (next.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("preview.no_actions"));
        steps.clear();
        steps.addAll(next);
        // Resetting to -1 forces `seek` to bind the first step's animation even if index 0 was
        // already current.
        current = -1;
        seek(0.0D);
        playing = true;
    }

    void clear() {
        steps.clear();
        current = -1;
        animation = null;
        time = 0.0D;
        playing = false;
        model.getAnimator().getPlayerFor(null).setPlayAnimation(Animations.EMPTY_ANIMATION);
        model.sampleAnimation = null;
    }

    /**
     * Summed on every call from the step durations, so it always matches the current list.
     */
    double duration() { return steps.stream().mapToDouble(Step::duration).sum(); }
    Step current() { return current >= 0 && current < steps.size() ? steps.get(current) : null; }
    String node() { return current() == null ? "" : current().node; }
    String nextNode() { return current + 1 < steps.size() ? steps.get(current + 1).node : ""; }
    void tick() {
        if (!playing || steps.isEmpty()) return;
        // Each tick advances 0.05 s scaled by `speed`; when looping, for example a 1.0 s route at
        // 0.98 advances to 1.03 and wraps to 0.03.
        double next = time + 0.05D * speed;
        if (next >= duration()) {
            if (loop) next %= duration();
            else { next = duration(); playing = false; }
        }
        seek(next);
    }

    void seek(double value) {
        if (steps.isEmpty()) return;
        // Clamping lets callers pass any value, including negative or past the end.
        time = Math.max(0.0D, Math.min(duration(), value));
        double local = time;
        int index = 0;
        while (index < steps.size() - 1 && local >= steps.get(index).duration) local -= steps.get(index++).duration;
        Step step = steps.get(index);
        // The animator is rebound only when the step changes, not on every seek within a step.
        if (index != current) {
            current = index;
            animation = step.animation.isEmpty() ? null : AnimationManager.byKey(step.animation);
            if (animation != null) model.getAnimator().getPlayerFor(null).setPlayAnimation(animation);
            else model.getAnimator().getPlayerFor(null).setPlayAnimation(Animations.EMPTY_ANIMATION);
        }
        if (animation != null) {
            // Local preview time is multiplied back by step speed into animation time, kept 0.001
            // s short of the end; local 0.4 at speed 2 samples 0.8 s.
            float seconds = (float) Math.max(0.0D, Math.min(animation.get().getTotalTime() - 0.001D, local * step.speed));
            model.getAnimator().getPlayerFor(null).setElapsedTime(seconds);
            model.sampleAnimation = animation.get();
            model.sampleTime = seconds;
        } else model.sampleAnimation = null;
    }

    int phaseIndex() {
        if (animation == null || !(animation.get() instanceof AttackAnimation attack)) return -1;
        // Returns -1 when the animation is not an attack or when no phase matches the sampled
        // time.
        return Arrays.asList(attack.phases).indexOf(attack.getPhaseByTime(model.sampleTime));
    }

    String phaseInfo() {
        if (animation == null || !(animation.get() instanceof AttackAnimation attack)) return WorkbenchI18n.tr("preview.no_phase");
        // `seek` writes the same seconds to the animator and to sampleTime, so this elapsed time
        // and phaseIndex agree.
        float elapsed = model.getAnimator().getPlayerFor(null).getElapsedTime();
        AttackAnimation.Phase phase = attack.getPhaseByTime(elapsed);
        int index = phaseIndex();
        // The index is shown 1-based alongside the phase count and the phase's timing values.
        return WorkbenchI18n.tr("preview.phase", index + 1, attack.phases.length, phase.preDelay, phase.contact);
    }

    void render(GuiGraphics graphics, int x, int y, float frameTime) {
        model.render(graphics, x, y, 0.0F);
        // Failures recorded by the model during its render are rethrown to the caller here.
        if (model.renderFailure != null) throw model.renderFailure;
    }

    @Override public void close() { model.onDestroy(); }

    /**
     * One timed segment of a loaded route, holding speed and duration in preview seconds plus the
     * node data it came from.
     */
    record Step(String node, String animation, double speed, double duration, double transition, JsonObject data) {}
}
