/*
 * Converts combat behavior JSON for three formats into an editable CombatGraph and back again.
 * read walks the whole document and turns each array found under the format's roots key into ROUTE
 * nodes. For the flat formats, a non-humanoid combat_behavior array is treated the same way. Each
 * route's entries become ACTION nodes, and the JSON path of every matched array is recorded in
 * graph.slots. write validates the graph, deep-copies the original document and replaces the array
 * at each recorded slot, so content outside the slots is carried over. Subclasses supply the key
 * names, whether actions nest as a tree or form a flat chain, and the default JSON for each
 * template.
 */
package top.ralmelor.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** 在各兼容模组的原生战斗行为 JSON 与 CombatGraph 之间互相转换 */
public abstract class NativeAdapter {

    /**
     * Picks the adapter for a format. This switch expression has no default, so a new CombatFormat
     * constant needs a case here before the code compiles.
     */
    public static NativeAdapter of(CombatFormat format) {
        return switch (format) {
            case EPIC_FIGHT -> new EpicFight();
            case INDESTRUCTIBLE -> new Indestructible();
            case COMBAT_EVOLUTION -> new CombatEvolution();
        };
    }

    /**
     * Key whose array holds the routes. scan treats an object entry with this key, at any depth,
     * as a slot.
     */
    protected abstract String rootsKey();

    /**
     * Key inside each route that holds its first actions. It is stripped from the route node's
     * data on read and rebuilt on write.
     */
    protected abstract String actionsKey();

    /**
     * When true, actions nest through each action's nextBehaviors array, and siblings become
     * parallel branches. When false, a route's actions are read as one linear chain, and
     * nextBehaviors stays in the action data.
     */
    protected boolean tree() {
        return false;
    }

    /**
     * Builds new default JSON for a template name from templates(), creating a new object on each
     * call.
     */
    public abstract JsonObject action(String type);

    public abstract List<String> templates();

    /**
     * Starts from an empty graph and fills it in place. The result carries both the nodes and the
     * slot paths that write needs later.
     */
    public CombatGraph read(JsonObject json) {
        CombatGraph graph = new CombatGraph();
        scan(json, "", graph);
        return graph;
    }

    private void scan(JsonElement value, String path, CombatGraph graph) {
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            for (var e : object.entrySet()) {
                String p = JsonPath.child(path, e.getKey());
                // In the flat formats a non-humanoid entity keeps its routes directly in
                // combat_behavior. For humanoids this test fails, so the recursion continues into
                // the weapon groups and finds behavior_series there. isHumanoid is read from the
                // object that holds combat_behavior, and anything other than a case-insensitive
                // true counts as false.
                boolean direct = !tree() && e.getKey().equals("combat_behavior")
                        && !Boolean.parseBoolean(JsonPath.text(object, "isHumanoid", "false"));
                // A matched key is not descended into, so nested keys with the same name inside a
                // route are left as plain data.
                if (e.getKey().equals(rootsKey()) || direct) {
                    if (!e.getValue().isJsonArray()) {
                        throw new IllegalArgumentException(WorkbenchI18n.tr("validation.array", p));
                    }
                    // The path is recorded once for each matched array, including empty ones, so
                    // write rewrites that same array even when it ends up holding no routes.
                    graph.slots.add(p);
                    for (JsonElement root : e.getValue().getAsJsonArray()) {
                        // Each route is deep-copied, so editing node data never changes the parsed
                        // input. An element that is not an object fails here with Gson's own
                        // exception.
                        JsonObject data = root.getAsJsonObject().deepCopy();
                        if (data.has(actionsKey())
                                && !data.get(actionsKey()).isJsonArray()) {
                            throw new IllegalArgumentException(WorkbenchI18n.tr(
                                    "validation.array", p + "/" + actionsKey()));
                        }

                        JsonArray actions = JsonPath.array(data, actionsKey());
                        // Records whether the actions key existed at all. write then emits an
                        // empty array where the input had one and omits it where the input had
                        // none.
                        boolean present = data.has(actionsKey());
                        data.remove(actionsKey());
                        CombatGraph.Node route = graph.add(CombatGraph.Kind.ROUTE,
                                data, 20, graph.nodes.size() * 90);
                        route.slot = p;
                        route.childArrayPresent = present;
                        // Without rootName, the label counts ROUTE nodes including this one, so
                        // the third route becomes 线路 3.
                        route.name = JsonPath.text(data, "rootName",
                                "线路 " + graph.nodes.values().stream()
                                        .filter(n -> n.kind == CombatGraph.Kind.ROUTE).count());
                        readActions(actions, route, graph, 0);
                    }
                } else scan(e.getValue(), p, graph);
            }
        } else if (value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) scan(value.getAsJsonArray().get(i),
                    JsonPath.child(path, i + ""), graph);
        }
    }

    /**
     * Adds one ACTION node per entry, with an edge from parent. In tree mode each entry's
     * nextBehaviors are read recursively under it, and index spaces the siblings 90 apart. In flat
     * mode parent moves to each new node, so entries A, B, C become the chain route→A→B→C, each
     * 185 to the right of the previous one at the same y.
     */
    private void readActions(JsonArray actions, CombatGraph.Node parent, CombatGraph graph, int depth) {
        int index = 0;
        for (var element : actions) {
            JsonObject data = element.getAsJsonObject().deepCopy();
            // Only tree mode requires an array here, because only tree mode reads nextBehaviors
            // into child nodes.
            if (tree() && data.has("nextBehaviors")
                    && !data.get("nextBehaviors").isJsonArray()) {
                throw new IllegalArgumentException(WorkbenchI18n.tr("validation.array", "nextBehaviors"));
            }

            JsonArray next = JsonPath.array(data, "nextBehaviors");
            boolean present = data.has("nextBehaviors");
            // In flat mode the key stays in the node data and is written back unchanged.
            if (tree()) {
                data.remove("nextBehaviors");
            }
            CombatGraph.Node node = graph.add(CombatGraph.Kind.ACTION, data,
                    parent.x + 185, parent.y + index * 90);
            node.childArrayPresent = present;
            graph.edges.add(new CombatGraph.Edge(parent.id, node.id));
            if (tree()) {
                readActions(next, node, graph, depth + 1);
                index++;
            } else parent = node;
        }
    }

    /**
     * Refuses to write when validation reports errors, joining them one per line in the exception
     * message. Routes are grouped by slot in the iteration order of graph.nodes. Each slot's array
     * in the copy is replaced as a whole, so routes removed from the graph disappear from the
     * output.
     */
    public JsonObject write(JsonObject original, CombatGraph graph, CombatFormat format) {
        List<String> errors = graph.validate(format);
        if (!errors.isEmpty()) throw new IllegalArgumentException(String.join("\n", errors));
        JsonObject result = original.deepCopy();
        for (String slot : graph.slots) {
            JsonArray roots = new JsonArray();
            for (var route : graph.nodes.values()) {
                if (route.kind != CombatGraph.Kind.ROUTE || !route.slot.equals(slot)) continue;
                JsonObject root = route.data.deepCopy();
                JsonArray actions = new JsonArray();
                // Each child of a route starts with no inherited conditions.
                for (var child : graph.children(route.id)) {
                    writeActions(child, graph, actions, new JsonArray());
                }

                if (route.childArrayPresent || !actions.isEmpty()) {
                    root.add(actionsKey(), actions);
                }

                roots.add(root);
            }
            JsonPath.set(result, slot, roots);
        }
        return result;
    }

    /**
     * CONDITION nodes are not emitted themselves; they fold their data into the conditions handed
     * to their descendants. For route→A→B→X, where A and B are conditions, X is written with
     * conditions [A, B, then X's own]. Every ACTION resets the inherited list for its children, so
     * a condition only applies down to the next action below it.
     */
    private void writeActions(CombatGraph.Node node, CombatGraph graph, JsonArray output, JsonArray conditions) {
        if (node.kind == CombatGraph.Kind.CONDITION) {
            JsonArray merged = conditions.deepCopy();
            merged.add(node.data.deepCopy());
            // A condition with nothing after it would otherwise vanish from the output, so it is
            // rejected with an error naming the node.
            if (graph.children(node.id).isEmpty()) {
                throw new IllegalArgumentException(WorkbenchI18n.tr(
                        "graph.condition_action", WorkbenchI18n.template(node.name)));
            }
            for (var next : graph.children(node.id)) writeActions(next, graph, output, merged);
            return;
        }
        JsonObject action = node.data.deepCopy();
        if (!conditions.isEmpty()) {
            if (action.has("conditions") && !action.get("conditions").isJsonArray()) {
                throw new IllegalArgumentException(WorkbenchI18n.tr(
                        "validation.array", WorkbenchI18n.template(node.name) + ": conditions"));
            }
            JsonArray merged = conditions.deepCopy();
            merged.addAll(JsonPath.array(action, "conditions"));
            action.add("conditions", merged);
        }
        // The action is added before nextBehaviors is attached. This works because the Gson array
        // holds the same object, so the later add appears in the output.
        output.add(action);
        // In flat mode the chain is written back as consecutive entries of the same output array,
        // so A→B→C becomes [A, B, C]. A node with several children emits each subtree in turn.
        if (tree()) {
            JsonArray next = new JsonArray();
            // Children become nested entries with fresh conditions, mirroring how readActions
            // built the tree.
            for (var child : graph.children(node.id)) writeActions(child, graph, next, new JsonArray());

            if (node.childArrayPresent || !next.isEmpty()) {
                action.add("nextBehaviors", next);
            }

        } else for (var child : graph.children(node.id)) writeActions(child, graph, output, new JsonArray());
    }

    /**
     * Creates a route node with format defaults, and changes document in place when the graph has
     * no slot yet. In that case, tree formats and humanoid entities get a new weapon group holding
     * an empty roots array, and the slot points into that group. Non-humanoid flat entities use
     * the combat_behavior array itself as the slot.
     */
    public CombatGraph.Node newRoute(JsonObject document, CombatGraph graph) {
        if (graph.slots.isEmpty()) {
            String combat = tree() ? "combatBehaviors" : "combat_behavior";
            JsonArray groups = JsonPath.array(document, combat);
            if (!document.has(combat)) document.add(combat, groups);
            if (tree() || Boolean.parseBoolean(JsonPath.text(document, "isHumanoid", "false"))) {
                JsonObject group = new JsonObject();
                JsonArray weapons = new JsonArray();
                weapons.add("sword");
                group.add(tree() ? "weaponCategories" : "weapon_categories", weapons);
                group.addProperty("style", "common");
                group.add(rootsKey(), new JsonArray());
                groups.add(group);
                // The index is the group's position after appending. For example, a tree format
                // with an empty combatBehaviors array gets the slot
                // /combatBehaviors/0/behaviorRoots.
                graph.slots.add("/" + combat + "/" + (groups.size() - 1) + "/" + rootsKey());
            } else graph.slots.add("/" + combat);
        }
        JsonObject data = new JsonObject();
        data.addProperty("weight", 1.0);
        data.addProperty("cooldown", 0);
        if (tree()) {
            data.addProperty("rootName", "新线路");
            data.addProperty("priority", 1);
            data.addProperty("maxCooldown", 0);
        } else {
            data.addProperty("canBeInterrupted", false);
            data.addProperty("looping", false);
        }

        CombatGraph.Node node = graph.add(CombatGraph.Kind.ROUTE, data, 20,
                graph.nodes.size() * 40);
        // The new route always goes into the first entry of graph.slots in its iteration order.
        node.slot = graph.slots.iterator().next();
        // Set so that write emits an empty actions array for this route even before any action is
        // attached.
        node.childArrayPresent = true;
        return node;
    }

    /**
     * Flat format: routes live under behavior_series, and each route's actions sit in a behaviors
     * array that is read as a chain. Indestructible inherits these keys.
     */
    public static class EpicFight extends NativeAdapter {
        @Override
        protected String rootsKey() {
            return "behavior_series";
        }

        @Override
        protected String actionsKey() {
            return "behaviors";
        }

        @Override
        public List<String> templates() {
            return List.of("攻击动画", "距离条件", "概率条件", "血量条件", "角度条件", "高度条件");
        }

        /**
         * Condition templates yield a predicate object. Any other name, including unknown ones,
         * falls through to an attack entry with an empty animation and an empty conditions array.
         */
        @Override
        public JsonObject action(String type) {
            JsonObject data = new JsonObject();
            if (type.equals("距离条件")) {
                data.addProperty("predicate", "within_distance");
                data.addProperty("min", 0.0);
                data.addProperty("max", 3.0);
            } else if (type.equals("概率条件")) {
                data.addProperty("predicate", "random_chance");
                data.addProperty("chance", 0.5);
            } else if (type.equals("血量条件")) {
                data.addProperty("predicate", "health");
                data.addProperty("health", 0.30);
                data.addProperty("comparator", "less_ratio");
            } else if (type.equals("角度条件")) {
                data.addProperty("predicate", "within_angle");
                data.addProperty("min", -60.0);
                data.addProperty("max", 60.0);
            } else if (type.equals("高度条件")) {
                data.addProperty("predicate", "within_eye_height");
            } else {
                data.addProperty("animation", "");
                data.add("conditions", new JsonArray());
            }
            return data;
        }
    }

    /**
     * Uses the same keys and chain layout as EpicFight, with a larger template list.
     */
    public static final class Indestructible extends EpicFight {
        @Override
        public List<String> templates() {
            return List.of("攻击动画", "防御招架", "游荡等待", "设置战斗阶段",
                    "距离条件", "概率条件", "血量条件", "角度条件", "高度条件",
                    "耐力条件", "战斗阶段条件", "目标破防条件", "目标倒地条件",
                    "目标攻击阶段条件", "目标使用物品条件");
        }

        @Override
        public JsonObject action(String type) {
            // Starts from the parent's output. For names the parent does not know, that output is
            // the attack default, which the branches below overwrite or trim.
            JsonObject data = super.action(type);
            if (type.equals("耐力条件")) {
                data.addProperty("predicate", "indestructible:stamina");
                data.addProperty("stamina", 0.3);
                data.addProperty("comparator", "less_ratio");
            }
            if (type.equals("战斗阶段条件") || type.equals("目标攻击阶段条件")) {
                data.addProperty("predicate", type.equals("战斗阶段条件")
                        ? "indestructible:phase" : "indestructible:attack_level");
                data.addProperty("min", 0);
                data.addProperty("max", 1);
            }
            if (type.equals("目标破防条件")) {
                data.addProperty("predicate", "indestructible:guard_break");
            }
            if (type.equals("目标倒地条件")) {
                data.addProperty("predicate", "indestructible:knock_down");
            }
            if (type.equals("目标使用物品条件")) {
                data.addProperty("predicate", "indestructible:using_item");
                data.addProperty("edible", false);
            }
            // Every condition name loses animation and conditions, including those the parent
            // built as an attack default, so only the predicate fields remain.
            if (type.endsWith("条件")) {
                data.remove("animation");
                data.remove("conditions");
            }
            if (type.endsWith("条件")) return data;
            // Guard, phase and wander entries drop the animation but keep the parent's empty
            // conditions array.
            if (type.equals("防御招架")) {
                data.remove("animation");
                data.addProperty("guard", 20);
                data.addProperty("parry", true);
                data.addProperty("counter", "indestructible:guard/counter");
                data.addProperty("counter_chance", 0.3);
                data.addProperty("counter_cost", 3.0);
                data.addProperty("counter_speed", 1.0);
                data.addProperty("stun_immunity_time", 0);
            } else if (type.equals("设置战斗阶段")) {
                data.remove("animation");
                data.addProperty("set_phase", 1);
            } else if (type.equals("游荡等待")) {
                data.remove("animation");
                data.addProperty("wander", 20);
                data.addProperty("inaction_time", 20);
                data.addProperty("x_axis", 0.0);
                data.addProperty("z_axis", 0.0);
            } else {
                // Everything else, including the attack template and unknown names, keeps the
                // empty animation and gains playback, damage and command-list defaults.
                data.addProperty("play_speed", 1.0);
                data.addProperty("stamina", 0.0);
                data.addProperty("convert_time", 0.0);
                data.addProperty("set_phase", 0);
                JsonObject modifier = new JsonObject();
                modifier.addProperty("damage", 1.0);
                modifier.addProperty("impact", 1.0);
                modifier.addProperty("armor_negation", 1.0);
                data.add("damage_modifier", modifier);
                for (String key : List.of("command_list", "hit_command_list", "blocked_command_list")) {
                    data.add(key, new JsonArray());
                }
            }
            return data;
        }
    }

    /**
     * Tree format: routes live under behaviorRoots, first actions under firstBehaviors, and
     * further actions nest in each action's nextBehaviors.
     */
    public static final class CombatEvolution extends NativeAdapter {
        @Override
        protected String rootsKey() {
            return "behaviorRoots";
        }

        @Override
        protected String actionsKey() {
            return "firstBehaviors";
        }

        @Override
        protected boolean tree() {
            return true;
        }

        @Override
        public List<String> templates() {
            return List.of("攻击动画", "防御反击", "等待", "游荡", "设置战斗阶段",
                    "修改耐力", "设置冷却", "距离条件", "概率条件", "血量条件",
                    "角度条件", "高度条件");
        }

        @Override
        public JsonObject action(String type) {
            JsonObject data = new JsonObject();
            if (type.endsWith("条件")) {
                // Condition defaults reuse EpicFight's, with predicate renamed to type. Gson's
                // remove returns the removed value, which is then stored under the new key.
                data = new EpicFight().action(type);
                data.add("type", data.remove("predicate"));
                if (type.equals("距离条件")) {
                    // Distance is the only condition whose type value differs from the EpicFight
                    // predicate.
                    data.addProperty("type", "combat_evolution:target_in_distance");
                }
            } else {
                data.addProperty("behaviorName", type);
                data.addProperty("priority", 1);
                data.addProperty("weight", 1.0);
                data.add("conditions", new JsonArray());
                switch (type) {
                    case "防御反击" -> {
                        data.addProperty("guardTime", 20);
                        data.addProperty("counterChance", 0.3);
                        data.addProperty("guardCost", 1.0);
                    }
                    case "等待" -> data.addProperty("waitTime", 20);
                    case "游荡" -> {
                        data.addProperty("wanderTime", 20);
                        data.addProperty("forward", 0.0);
                        data.addProperty("strafe", 0.0);
                    }
                    case "设置战斗阶段" -> data.addProperty("setPhase", 1);
                    case "修改耐力" -> data.addProperty("addStamina", 1.0);
                    case "设置冷却" -> data.addProperty("setCoolDown", 20);
                    // Unknown names fall back to an attack entry with an empty animation.
                    default -> data.addProperty("animation", "");
                }

                // Every non-condition entry, not only attacks, gets the default animationParams
                // and the empty event arrays.
                JsonObject params = new JsonObject();
                params.addProperty("playSpeed", 1.0);
                params.addProperty("transitionTime", 0.0);
                params.add("phaseParams", new JsonArray());
                data.add("animationParams", params);
                for (String key : List.of("onBehaviorStart", "timeEvents", "hitEvents", "blockedEvents")) {
                    data.add(key, new JsonArray());
                }
            }
            return data;
        }
    }
}
