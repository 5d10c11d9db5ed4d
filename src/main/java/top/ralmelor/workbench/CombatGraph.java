/*
 * Holds an editable behaviour graph made of nodes keyed by id in insertion order, directed edges
 * and a set of slot names. Children are found through a lazily built adjacency map, which every
 * structural change must drop by calling invalidate, or lookups return stale children. connect
 * keeps the graph acyclic and lets routes act only as entry points, while validate reports
 * problems for a format as translated messages instead of throwing. toJson and fromJson carry the
 * three collections through the shared Gson instance.
 */
package top.ralmelor.workbench;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CombatGraph {
    public enum Kind { ROUTE, ACTION, CONDITION }

    /**
     * Mutable node serialized field by field; data holds the format-specific JSON and x/y its
     * position, shifted by paste's offsets.
     */
    public static final class Node {
        public String id;
        public String name;
        public String slot = "";
        public String group = "";
        public String returnRoute = "";
        public Kind kind;
        public JsonObject data;
        public double x;
        public double y;
        public boolean childArrayPresent;

        public Node(String id, Kind kind, JsonObject data, double x, double y) {
            this.id = id;
            this.kind = kind;
            this.data = data;
            this.x = x;
            this.y = y;
            // Routes and conditions get fixed labels; an action's name is read from data's
            // animation entry, with a guard- or action-specific default passed to JsonPath.text.
            this.name = kind == Kind.ROUTE ? "连招线路" : kind == Kind.CONDITION ? "条件"
                    : JsonPath.text(data, "animation", data.has("guard") ? "防御 / 招架" : "动作");
        }
    }

    public record Edge(String from, String to) {}

    public final LinkedHashMap<String, Node> nodes = new LinkedHashMap<>();
    public final List<Edge> edges = new ArrayList<>();
    public final LinkedHashSet<String> slots = new LinkedHashSet<>();
    /**
     * A null value means stale: children rebuilds it on demand.
     */
    private Map<String, List<Node>> adjacency;

    public void invalidate() {
        adjacency = null;
    }

    public Node add(Kind kind, JsonObject data, double x, double y) {
        Node node = new Node(UUID.randomUUID().toString(), kind, data, x, y);
        nodes.put(node.id, node);
        invalidate();
        return node;
    }

    public List<Node> children(String id) {
        // Edges whose target node is gone are skipped, so dangling edges never yield children; an
        // id with no edges gets an empty immutable list.
        if (adjacency == null) {
            adjacency = new HashMap<>();
            for (Edge edge : edges) {
                Node target = nodes.get(edge.to);
                if (target != null) adjacency.computeIfAbsent(edge.from, key -> new ArrayList<>()).add(target);
            }
        }
        return adjacency.getOrDefault(id, List.of());
    }

    /**
     * The checks run in order: self-loop, unknown endpoint, edge into a route, then cycle. For
     * example, with A→B present, connect(B, A) fails because A already reaches B.
     */
    public void connect(String fromId, String toId) {
        if (fromId.equals(toId)) throw new IllegalArgumentException(WorkbenchI18n.tr("graph.self"));
        if (!nodes.containsKey(fromId) || !nodes.containsKey(toId)) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("graph.endpoint"));
        }
        if (nodes.get(toId).kind == Kind.ROUTE) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("graph.return"));
        }
        if (reachable(toId, fromId, new HashSet<>())) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("graph.cycle_connect"));
        }
        Edge edge = new Edge(fromId, toId);
        // Edge is a record with value equality, so adding the same pair twice is silently ignored.
        if (!edges.contains(edge)) {
            edges.add(edge);
            invalidate();
        }
    }

    private boolean reachable(String current, String target, Set<String> visiting) {
        // The target test comes before the visiting check, and add returning false on a repeat
        // stops that branch, so shared descendants are walked once.
        return current.equals(target) || visiting.add(current)
                && children(current).stream().anyMatch(child -> reachable(child.id, target, visiting));
    }

    /**
     * Survivors whose returnRoute pointed at a deleted id are reset to empty; slots are left
     * unchanged.
     */
    public void delete(Set<String> ids) {
        ids.forEach(nodes::remove);
        edges.removeIf(edge -> ids.contains(edge.from) || ids.contains(edge.to));
        nodes.values().stream().filter(node -> ids.contains(node.returnRoute))
                .forEach(node -> node.returnRoute = "");
        invalidate();
    }

    /**
     * Selected nodes are copied under fresh ids, and only edges with both ends selected are
     * copied. The new ids are returned in source order.
     */
    public Set<String> paste(CombatGraph source, Set<String> ids, double offsetX, double offsetY) {
        Map<String, String> mapping = new LinkedHashMap<>();
        for (Node old : source.nodes.values().stream().filter(node -> ids.contains(node.id)).toList()) {
            Node copy = add(old.kind, old.data.deepCopy(), old.x + offsetX, old.y + offsetY);
            copy.name = old.name;
            copy.slot = old.slot;
            copy.group = old.group;
            copy.returnRoute = old.returnRoute;
            copy.childArrayPresent = old.childArrayPresent;
            mapping.put(old.id, copy.id);
        }
        // The loop iterates over a snapshot because source may be this graph, and edges.add would
        // otherwise change the list being iterated.
        for (Edge edge : List.copyOf(source.edges)) {
            if (mapping.containsKey(edge.from) && mapping.containsKey(edge.to)) {
                edges.add(new Edge(mapping.get(edge.from), mapping.get(edge.to)));
            }
        }
        for (String id : mapping.values()) {
            Node node = nodes.get(id);
            // A returnRoute pointing at a copied node is remapped to the copy, while one pointing
            // outside the selection keeps the old id.
            node.returnRoute = mapping.getOrDefault(node.returnRoute, node.returnRoute);
            if (!node.slot.isEmpty()) slots.add(node.slot);
        }
        invalidate();
        return new LinkedHashSet<>(mapping.values());
    }

    /**
     * Every problem is collected without stopping. reachable gathers the nodes seen from any route
     * so the rest can be reported as orphans afterwards.
     */
    public List<String> validate(CombatFormat format) {
        List<String> issues = new ArrayList<>();
        Set<String> reachable = new HashSet<>();
        for (Edge edge : edges) {
            if (!nodes.containsKey(edge.from) || !nodes.containsKey(edge.to)) {
                issues.add(WorkbenchI18n.tr("graph.endpoint"));
            } else if (nodes.get(edge.to).kind == Kind.ROUTE) {
                issues.add(WorkbenchI18n.tr("graph.entry_successor"));
            }
        }
        for (Node node : nodes.values()) {
            String label = WorkbenchI18n.template(node.name);
            // Combat Evolution keeps a route's children under firstBehaviors and an action's under
            // nextBehaviors, while other formats use behaviors. Children come from edges, so a
            // node whose data already holds that field is reported.
            String childField = format == CombatFormat.COMBAT_EVOLUTION
                    ? (node.kind == Kind.ROUTE ? "firstBehaviors" : "nextBehaviors") : "behaviors";
            if ((node.kind == Kind.ROUTE || (format == CombatFormat.COMBAT_EVOLUTION && node.kind == Kind.ACTION))
                    && node.data.has(childField)) {
                issues.add(WorkbenchI18n.tr("graph.children", label, childField));
            }
            if (node.kind == Kind.ROUTE && !slots.contains(node.slot)) {
                issues.add(WorkbenchI18n.tr("graph.slot", label));
            }
            if (!node.returnRoute.isEmpty()) {
                issues.add(WorkbenchI18n.tr("graph.return_unsupported", label));
            }
            if (node.kind == Kind.ROUTE) visit(node, new HashSet<>(), reachable, issues);
            // Only Combat Evolution allows branching; in Epic Fight, an action with two outgoing
            // edges is reported.
            if (format != CombatFormat.COMBAT_EVOLUTION && children(node.id).size() > 1) {
                issues.add(WorkbenchI18n.tr("graph.branch", label));
            }
        }
        // This runs after every route has been walked, so any node reached from at least one route
        // is not an orphan; routes themselves are always marked reachable.
        for (Node node : nodes.values())
            if (!reachable.contains(node.id)) {
                issues.add(WorkbenchI18n.tr("graph.orphan", WorkbenchI18n.template(node.name)));
            }
        return issues;
    }

    /**
     * This is a depth-first walk where active holds the current path. Meeting a node already on
     * that path reports a cycle, and a node reached by an earlier walk is not expanded again.
     */
    private void visit(Node node, Set<String> active, Set<String> reachable, List<String> issues) {
        if (!active.add(node.id)) {
            issues.add(WorkbenchI18n.tr("graph.cycle", WorkbenchI18n.template(node.name)));
            return;
        }
        if (reachable.add(node.id)) for (Node child : children(node.id)) visit(child, active, reachable, issues);
        // The node is removed on the way back so that a node reached by two separate paths is not
        // taken for a cycle.
        active.remove(node.id);
    }

    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.add("nodes", WorkbenchProject.GSON.toJsonTree(nodes.values()));
        root.add("edges", WorkbenchProject.GSON.toJsonTree(edges));
        root.add("slots", WorkbenchProject.GSON.toJsonTree(slots));
        return root;
    }

    /**
     * Nodes without an id, kind or data are rejected. Edges and slots are taken as stored, so
     * dangling edges or edges into routes show up only in validate.
     */
    public static CombatGraph fromJson(JsonObject root) {
        CombatGraph graph = new CombatGraph();
        for (JsonElement element : root.getAsJsonArray("nodes")) {
            Node node = WorkbenchProject.GSON.fromJson(element, Node.class);
            if (node.id == null || node.kind == null || node.data == null
                    || graph.nodes.put(node.id, node) != null) {
                throw new IllegalArgumentException(WorkbenchI18n.tr("graph.invalid_nodes"));
            }
        }
        for (JsonElement element : root.getAsJsonArray("edges")) graph.edges.add(
                WorkbenchProject.GSON.fromJson(element, Edge.class));
        for (JsonElement element : root.getAsJsonArray("slots")) graph.slots.add(element.getAsString());
        return graph;
    }
}
