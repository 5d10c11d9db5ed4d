/*
 * Shows one element of a JSON array at a time in a centred panel, with buttons to step through,
 * add, copy and delete elements, and a PropertyInspector for the fields of the selected element.
 * Every button ends by calling init, which rebuilds all widgets, including a fresh inspector for
 * the current selection. flush is checked first wherever the selection or the array would change
 * while text is pending, and the screen only closes once every field commits.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

/** Modal editor for arrays of JSON objects. */
final class WorkbenchArrayScreen extends WorkbenchScreen {
    private final Screen parent;
    private final WorkbenchProject project;
    private final JsonArray array;
    private final Supplier<JsonObject> template;
    /**
     * Index of the element being shown; init clamps it into range, and it stays 0 for an empty
     * array.
     */
    private int selected;
    /**
     * Last message reported by the inspector, drawn in the footer.
     */
    private String error = "";
    private PropertyInspector inspector;
    private int panelX, panelY, panelWidth, panelHeight;

    WorkbenchArrayScreen(Screen parent, String title, WorkbenchProject project, JsonArray array, Supplier<JsonObject> template) {
        super(Component.literal(title));
        this.parent = parent;
        this.project = project;
        this.array = array;
        this.template = template;
    }

    @Override
    protected void init() {
        super.init();
        clearWidgets();
        inspector = null;
        // This clamp lets the previous button simply decrement: from 0 it goes to -1 and returns
        // to 0.
        selected = Math.max(0, Math.min(selected, array.size() - 1));
        panelWidth = Math.min(520, width - 48);
        int fields = array.isEmpty() ? 0 : JsonPath.leaves(array.get(selected).getAsJsonObject()).size();
        // The panel grows with the element's field count, at least 200 and at most the screen
        // height minus 60; for example, three leaves give 3*28+132 = 216.
        panelHeight = Math.min(height - 60, Math.max(200, fields * 28 + 132));
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        int x = panelX + 16;
        int y = panelY + 40;
        addRenderableWidget(WorkbenchStyle.button(x, y, 54, WorkbenchI18n.tr("previous"), () -> {if (!flush()) return; selected--; init(); }));
        addRenderableWidget(WorkbenchStyle.button(x + 58, y, 54, WorkbenchI18n.tr("next"), () -> {
            if (!flush()) return; if (selected + 1 < array.size()) selected++;
            init();
        }));
        addRenderableWidget(WorkbenchStyle.button(x + 116, y, 54, WorkbenchI18n.tr("add"), () -> {
            if (!flush()) return;
            // The new element is selected, so the inspector opens on it.
            project.edit(() -> array.add(template.get())); selected = array.size() - 1; init();
        }));
        addRenderableWidget(WorkbenchStyle.button(x + 174, y, 54, WorkbenchI18n.tr("copy"), () -> {
            if (!flush()) return;
            // The deep copy is appended at the end and selected, leaving the original in place.
            if (!array.isEmpty()) { project.edit(() -> array.add(array.get(selected).deepCopy())); selected = array.size() - 1; init(); }
        }));
        // Deletion does not flush first; init then clamps selected, so deleting the last element
        // selects the new last one.
        addRenderableWidget(WorkbenchStyle.button(x + 232, y, 54, WorkbenchI18n.tr("delete"), () -> {if (!array.isEmpty()) { project.edit(() -> array.remove(selected)); init(); } }));
        // The inspector reads its supplier only once, so each init builds a new inspector to
        // follow the selection.
        if (!array.isEmpty()) inspector = addRenderableWidget(new PropertyInspector(font, x, y + 29, panelWidth - 32, panelHeight - 116, project, () -> array.get(selected).getAsJsonObject(), text -> error = text));
        addRenderableWidget(WorkbenchStyle.button(panelX + panelWidth - 116, panelY + panelHeight - 34, 100, WorkbenchI18n.tr("done"), this::onClose));
    }

    @Override
    public void render(GuiGraphics g, int x, int y, float partial) {
        renderModalBackground(g, parent, partial);
        g.fill(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, WorkbenchStyle.BORDER);
        g.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, WorkbenchStyle.BACKGROUND);
        g.drawString(font, font.plainSubstrByWidth(title.getString(), panelWidth - 32), panelX + 16, panelY + 12, WorkbenchStyle.ACCENT, false);
        g.drawString(font, array.isEmpty() ? WorkbenchI18n.tr("array.empty") : selected + 1 + " / " + array.size(), panelX + 16, panelY + 26, WorkbenchStyle.MUTED, false);
        if (array.isEmpty()) g.drawWordWrap(font, Component.literal(WorkbenchI18n.tr("array.hint")), panelX + 16, panelY + 86, panelWidth - 32, WorkbenchStyle.MUTED);
        super.render(g, x, y, partial);
        g.drawString(font, font.plainSubstrByWidth(error, panelWidth - 144), panelX + 16, panelY + panelHeight - 27, WorkbenchStyle.ERROR, false);
        // Hovering over the footer shows the full error text when the drawn line was cut short.
        if (!error.isEmpty() && x >= panelX + 16 && x < panelX + panelWidth - 128 && y >= panelY + panelHeight - 30 && y < panelY + panelHeight - 16)
            setTooltipForNextRenderPass(font.split(Component.literal(error), panelWidth - 32));
        if (x >= panelX + 16 && x < panelX + panelWidth - 16 && y >= panelY + 10 && y < panelY + 24)
            setTooltipForNextRenderPass(font.split(title, panelWidth - 32));
    }

    /**
     * With no inspector there is nothing to commit, so this counts as success.
     */
    private boolean flush() { return inspector == null || inspector.flush(); }
    /**
     * The screen stays open while any field holds invalid text.
     */
    @Override public void onClose() { if (flush()) minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
