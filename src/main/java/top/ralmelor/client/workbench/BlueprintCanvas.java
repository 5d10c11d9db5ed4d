/*
 * Draws and edits a combat graph as a zoomable, pannable node canvas inside a screen widget. Node
 * positions are in world units; View holds the pan offset in pixels and the zoom factor, and
 * worldX/worldY and screenX/screenY convert between the two. Mouse input runs a small state
 * machine: a press starts panning, moving, box selection or a connection drag, drags update the
 * view or the selected nodes, and release commits the action and resets every mode. The selection
 * set comes from the caller; select receives a chosen node id and error the message of a rejected
 * connection.
 */
package top.ralmelor.client.workbench;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.CombatGraph;
import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

final class BlueprintCanvas extends AbstractWidget {
    static final int NODE_WIDTH = 150, NODE_HEIGHT = 52;

    /**
     * Pan offset in screen pixels and zoom factor, supplied by the caller and changed here by
     * dragging and scrolling.
     */
    static final class View {
        double x = 15, y = 15, zoom = .8;
    }

    final Set<String> selected;
    private final WorkbenchProject project;
    private final Font font;
    private final Consumer<String> select;
    private final Consumer<String> error;
    final View view;
    /**
     * Id of the node whose output port started a connection drag; empty means no connection drag
     * is active.
     */
    private String connection = "";
    /**
     * Node id to highlight: edges touching it use TEXT colour and its border uses ACCENT.
     */
    String playing = "";
    /**
     * moved records whether the current press has dragged, so a move checkpoints once and a right
     * click without drag can remove edges.
     */
    private boolean panning, moving, boxing, moved;
    private double anchorX, anchorY, mouseX, mouseY;

    BlueprintCanvas(Font font
            , int x
            , int y
            , int width
            , int height
            , WorkbenchProject project
            , View view
            , Set<String> selected
            , Consumer<String> select
            , Consumer<String> error) {
        super(x, y, width, height, Component.literal(WorkbenchI18n.tr("canvas")));
        this.font = font;
        this.project = project;
        this.view = view;
        this.selected = selected;
        this.select = select;
        this.error = error;
    }

    /**
     * Example at zoom 0.8, view.x 15 and widget x 0: screen x 135 maps to world (135 - 0 - 15) /
     * 0.8 = 150; screenX is the inverse.
     */
    double worldX(double x) {
        return (x - getX() - view.x) / view.zoom;
    }

    double worldY(double y) {
        return (y - getY() - view.y) / view.zoom;
    }

    private double screenX(double x) {
        return getX() + view.x + x * view.zoom;
    }

    private double screenY(double y) {
        return getY() + view.y + y * view.zoom;
    }

    /**
     * Walks nodes in reverse of draw order so the one drawn last, which lies on top, wins. The box
     * reaches 8 units past each side to cover the port squares.
     */
    CombatGraph.Node hit(double mx, double my) {
        double x = worldX(mx), y = worldY(my);

        List<CombatGraph.Node> nodes = new ArrayList<>(project.graph.nodes.values());

        for (int i = nodes.size() - 1; i >= 0; i--) {
            var n = nodes.get(i);

            if (x >= n.x - 8 && x <= n.x + NODE_WIDTH + 8 && y >= n.y && y <= n.y + NODE_HEIGHT) return n;
        }

        return null;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        mouseX = mx;
        mouseY = my;

        g.fill(getX(), getY(), getX() + width, getY() + height, WorkbenchStyle.BACKGROUND);
        g.enableScissor(getX(), getY(), getX() + width, getY() + height);

        // Spacing scales with zoom but never drops below 8 pixels, and the offset modulo spacing
        // keeps the dots aligned with panning; at zoom 0.8 spacing is 20.
        int spacing = Math.max(8, (int) (25 * view.zoom));

        for (int x = getX() + (int) (view.x % spacing); x < getX() + width; x += spacing)
            for (int y = getY() + (int) (view.y % spacing); y < getY() + height; y += spacing)
                g.fill(x, y, x + 1, y + 1, WorkbenchStyle.BORDER);

        // 连线拆成水平、垂直、水平三段。
        for (var edge : project.graph.edges) {
            // Edges whose endpoints no longer exist are skipped.
            var a = project.graph.nodes.get(edge.from());
            var b = project.graph.nodes.get(edge.to());

            if (a == null || b == null) continue;

            // Edges run from the source's right middle to the target's left middle, in screen
            // coordinates since they are drawn before the pose transform.
            double ax = screenX(a.x + NODE_WIDTH), ay = screenY(a.y + NODE_HEIGHT / 2.0);
            double bx = screenX(b.x), by = screenY(b.y + NODE_HEIGHT / 2.0);

            // Skips edges whose bounding box lies wholly outside the widget.
            if (Math.max(ax, bx) < getX() || Math.min(ax, bx) > getX() + width || Math.max(ay, by)
                    < getY() || Math.min(ay, by) > getY() + height) continue;

            int color = edge.from().equals(playing) || edge.to().equals(playing) ? WorkbenchStyle.TEXT : WorkbenchStyle.ACCENT;

            double mid = (ax + bx) / 2.0;

            WorkbenchStyle.line(g, ax, ay, mid, ay, color);
            WorkbenchStyle.line(g, mid, ay, mid, by, color);
            WorkbenchStyle.line(g, mid, by, bx, by, color);
        }

        // The translate and scale match screenX/screenY, so nodes below are drawn from raw world
        // positions.
        g.pose().pushPose();
        g.pose().translate(getX() + view.x, getY() + view.y, 0);
        g.pose().scale((float) view.zoom, (float) view.zoom, 1);

        for (var n : project.graph.nodes.values()) {
            // Culling uses screen coordinates, skipping nodes entirely outside the widget.
            if (screenX(n.x + NODE_WIDTH) < getX() || screenX(n.x) > getX() + width || screenY(n.y
                    + NODE_HEIGHT) < getY() || screenY(n.y) > getY() + height) continue;
            int x = (int) n.x, y = (int) n.y;
            int border = selected.contains(n.id) || n.id.equals(playing) ? WorkbenchStyle.ACCENT : WorkbenchStyle.BORDER;
            g.fill(x - 1, y - 1, x + NODE_WIDTH + 1, y + NODE_HEIGHT + 1, border);
            g.fill(x, y, x + NODE_WIDTH, y + NODE_HEIGHT, WorkbenchStyle.PANEL);
            g.fill(x, y, x + 3, y + NODE_HEIGHT, border);

            String category = n.kind == CombatGraph.Kind.ROUTE ? WorkbenchI18n.tr("canvas.entry", n.group)
                    : WorkbenchI18n.tr(n.kind == CombatGraph.Kind.CONDITION ? "template.condition" : "template.action");
            g.drawString(font, font.plainSubstrByWidth(category, NODE_WIDTH - 16), x + 8, y + 7, WorkbenchStyle.MUTED, false);
            g.drawString(font, font.plainSubstrByWidth(WorkbenchLabels.node(n), NODE_WIDTH - 16), x + 8, y + 22, WorkbenchStyle.TEXT, false);
            String info;

            // Action speed reads play_speed, then animationParams.playSpeed, then "1".
            if (n.kind == CombatGraph.Kind.ROUTE)
                info = WorkbenchLabels.group(project, n.slot);
            else if (n.kind == CombatGraph.Kind.ACTION)
                info = WorkbenchI18n.tr("canvas.speed", JsonPath.text(n.data, "play_speed", JsonPath.text(JsonPath.object(n.data, "animationParams"), "playSpeed", "1")));
            else
                info = JsonPath.text(n.data, "predicate", JsonPath.text(n.data, "type", ""));
            g.drawString(font, font.plainSubstrByWidth(info, NODE_WIDTH - 16), x + 8, y + 37, WorkbenchStyle.MUTED, false);

            g.fill(x - 4, y + 22, x + 4, y + 30, border); // 输入端口
            g.fill(x + NODE_WIDTH - 4, y + 22, x + NODE_WIDTH + 4, y + 30, WorkbenchStyle.ACCENT); // 输出端口
        }

        g.pose().popPose();

        // Preview line from the source node's output port to the cursor during a connection drag.
        if (!connection.isEmpty()) {
            var n = project.graph.nodes.get(connection);
            if (n != null)
                WorkbenchStyle.line(g, screenX(n.x + NODE_WIDTH), screenY(n.y + NODE_HEIGHT / 2.0), mouseX, mouseY, WorkbenchStyle.ACCENT);
        }

        if (boxing)
            g.fill((int) Math.min(anchorX, mx), (int) Math.min(anchorY, my), (int) Math.max(anchorX, mx), (int) Math.max(anchorY, my), 0x33C88FFE);

        g.disableScissor();

        // Tooltips show only when no move, box or connection drag is active.
        var hovered = isMouseOver(mx, my) ? hit(mx, my) : null;

        if (hovered != null && !moving && !boxing && connection.isEmpty()) Minecraft.getInstance().screen.
                setTooltipForNextRenderPass(font.split(Component.literal(WorkbenchLabels.node(hovered)
                                + "\n" + JsonPath.text(hovered.data,
                                "animation", WorkbenchI18n.tr("canvas.hint")))
                        , 320));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Buttons 1 and 2 always start panning; the left button starts a connection near a node's
        // right edge, a box selection on empty space, or a node move.
        if (!isMouseOver(mx, my)) return false;
        anchorX = mx;
        anchorY = my;
        moved = false;

        if (button == 1 || button == 2) {
            panning = true;
            return true;
        }

        var n = hit(mx, my);

        // A press within 9 world units of the right edge, which with the hit margin reaches 8 past
        // it, starts a connection from that node's output.
        if (n != null && worldX(mx) >= n.x + NODE_WIDTH - 9) {
            connection = n.id;
            return true;
        }

        if (n == null) {
            // Shift or Control keeps the existing selection when starting a box.
            if (!Screen.hasShiftDown() && !Screen.hasControlDown()) selected.clear();
            boxing = true;
            return true;
        }

        // Control on a selected node deselects it; otherwise a plain click on an unselected node
        // replaces the selection, and the node is added.
        if (Screen.hasControlDown() && selected.contains(n.id)) selected.remove(n.id);
        else {
            if (!selected.contains(n.id) && !Screen.hasShiftDown() && !Screen.hasControlDown()) selected.clear();
            selected.add(n.id);
        }

        moving = true;
        select.accept(n.id);
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (panning) {
            view.x += dx;
            view.y += dy;
            moved = true;
            return true;
        }

        if (moving) {
            // Taken only on the first drag event of a move, before positions change, so one
            // checkpoint is recorded per move rather than per event.
            if (!moved) project.checkpoint();
            moved = true;

            for (String id : selected) {
                var n = project.graph.nodes.get(id);
                if (n != null) {
                    // Pixel deltas are divided by zoom to get world units: at zoom 0.5 a 10-pixel
                    // drag moves a node 20 units.
                    n.x += dx / view.zoom;
                    n.y += dy / view.zoom;
                }
            }

            project.changed();
            return true;
        }

        // Box and connection drags consume events but only take effect on release.
        return boxing || !connection.isEmpty();
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!connection.isEmpty()) {
            var n = hit(mx, my);
            String from = connection;

            // A rejected connection reports its exception message through error.
            if (n != null) try {
                project.edit(() -> project.graph.connect(from, n.id));
            }
            catch (IllegalArgumentException e) {
                error.accept(e.getMessage());
            }
        }

        // Adds only nodes lying fully inside the rectangle, compared in screen coordinates; it
        // never removes nodes.
        if (boxing) {
            for (var n : project.graph.nodes.values())
                if (screenX(n.x) >= Math.min(anchorX, mx) && screenX(n.x + NODE_WIDTH) <= Math.max(anchorX, mx) && screenY(n.y) >= Math.min(anchorY, my) && screenY(n.y + NODE_HEIGHT) <= Math.max(anchorY, my))
                    selected.add(n.id);
        }

        // A right click without drag on a node removes every edge leading into it.
        if (panning && !moved && button == 1) {
            var n = hit(mx, my);
            if (n != null) project.edit(() -> project.graph.edges.removeIf(e -> e.to().equals(n.id)));
        }

        // select receives the first id in the set's iteration order after any release that leaves
        // a selection.
        if (!selected.isEmpty()) select.accept(selected.iterator().next());

        // Computed before the flags are reset so the result reflects the finished action.
        boolean handled = moving || panning || boxing || !connection.isEmpty();

        boxing = panning = moving = false;
        connection = "";
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double delta) {
        if (!isMouseOver(mx, my)) return false;
        double x = worldX(mx), y = worldY(my);
        // Each scroll step scales zoom by 1.1, clamped to 0.2 to 2, then the offset is recomputed
        // so the world point under the cursor stays put; at zoom 0.8 one step up gives 0.88.
        view.zoom = Math.max(.2, Math.min(2, view.zoom * Math.pow(1.1, delta)));
        view.x = mx - getX() - x * view.zoom;
        view.y = my - getY() - y * view.zoom;
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
