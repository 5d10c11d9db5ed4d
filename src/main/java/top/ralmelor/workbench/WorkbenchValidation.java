package top.ralmelor.workbench;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The problems any format shares, as readable messages. The format's own readers (conditions,
 * phases, the Epic Fight parser) are checked by the screen.
 */
public final class WorkbenchValidation {
    private WorkbenchValidation() {}

    /**
     * Checks the mod being present for Combat Evolution, the id and directory, the graph rules,
     * the conversion to native JSON, and every action's animation id.
     * An empty list means none were found.
     */
    public static List<String> check(WorkbenchProject project, Predicate<String> animationExists, boolean ceLoaded) {
        List<String> problems = new ArrayList<>();
        if (project.format == CombatFormat.COMBAT_EVOLUTION && !ceLoaded) problems.add(WorkbenchI18n.tr("error.ce_missing"));
        try {
            WorkbenchFiles.nativePath(project);
        } catch (IllegalArgumentException exception) {
            problems.add(exception.getMessage());
        }
        List<String> graph = project.graph.validate(project.format);
        problems.addAll(graph);
        // Writing rejects a few more shapes than validate does, such as a condition with nothing
        // beneath it.
        if (graph.isEmpty()) {
            try {
                project.nativeJson();
            } catch (IllegalArgumentException exception) {
                problems.add(exception.getMessage());
            }
        }
        for (CombatGraph.Node node : project.graph.nodes.values()) {
            if (node.kind != CombatGraph.Kind.ACTION || !node.data.has("animation")) continue;
            String animation = JsonPath.text(node.data, "animation", "");
            if (animation.isEmpty()) problems.add(WorkbenchI18n.tr("validation.no_animation", WorkbenchI18n.template(node.name)));
            else if (!animationExists.test(animation)) problems.add(WorkbenchI18n.tr("validation.unknown_animation", animation));
        }
        return problems.stream().distinct().toList();
    }
}
