/*
 * Builds a paged grid of editors for the leaf values of one JSON object and writes each edit
 * straight back into that object, reporting it to the project. rebuild turns the filtered leaf
 * paths into controls: a cycling button for the four known comparator strings, a toggle for
 * booleans, and a text box for everything else, with a range slider or a two-handle window slider
 * beside numbers when there is room. Every text box registers a commit that parses and stores its
 * text. flush runs all of these commits before scrolling, filtering or any button edit, so one
 * invalid field blocks those actions. Mouse-drag, release and key events go only to the control
 * that last accepted a click.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.platform.InputConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.JsonPath;
import top.ralmelor.workbench.WorkbenchI18n;
import top.ralmelor.workbench.WorkbenchProject;

/** Paged editor for the leaf fields of a JSON object. */
final class PropertyInspector extends AbstractWidget {
    private final Font font;
    private final WorkbenchProject project;
    private final Supplier<JsonObject> data;
    private final Consumer<String> error;
    private final int maximumHeight;
    private final List<AbstractWidget> controls = new ArrayList<>();
    private final List<BooleanSupplier> commits = new ArrayList<>();
    /**
     * Leaf paths that passed the filters in the last rebuild; renderWidget indexes this list with
     * offset to draw the labels, so it must stay in step with controls.
     */
    private List<String> fields;
    /**
     * Control that accepted the last click; drag, release, key and character events are forwarded
     * only to it, and every rebuild clears it.
     */
    private AbstractWidget focused;
    private int offset;
    private String filter = "";
    /**
     * Path that last took an undo checkpoint from typing; while it still matches, further
     * keystrokes in that field add to the same undo step.
     */
    private String editingPath = "";
    /**
     * When non-null, only paths whose text after the first character appears in this set are
     * shown.
     */
    private Set<String> allowedFields;

    PropertyInspector(Font font, int x, int y, int w, int h, WorkbenchProject project, Supplier<JsonObject> data, Consumer<String> error) {
        super(x, y, w, h, Component.literal(WorkbenchI18n.tr("inspector")));
        this.font = font;
        this.project = project;
        // The supplier is read only once, so the inspector keeps editing this object even if the
        // caller's supplier would later return another.
        JsonObject target = data.get();
        this.data = () -> target;
        this.error = error;
        maximumHeight = h;
        rebuild();
    }

    /**
     * While any field holds invalid text the filter is left unchanged; otherwise the text is
     * lower-cased to match the lower-cased path and label, and paging restarts at the first field.
     */
    void filter(String text) {
        if (!flush()) return;
        filter = text.toLowerCase(Locale.ROOT);
        offset = 0;
        rebuild();
    }

    void onlyFields(Set<String> fields) {
        allowedFields = fields;
        rebuild();
    }

    /**
     * Uses a non-short-circuit and, so every field is validated and coloured even after one fails;
     * the result is true only if each commit succeeded, and true when there are none.
     */
    boolean flush() {
        boolean valid = true;
        for (BooleanSupplier commit : commits) valid &= commit.getAsBoolean();
        return valid;
    }

    /**
     * Recreates every control from the current JSON and drops the old controls and their commits,
     * so it must run after any change that adds, removes or retypes a field.
     */
    private void rebuild() {
        controls.clear();
        commits.clear();
        focused = null;
        // A path is kept if the filter text occurs in the path or its label, if it passes
        // allowedFields, and, when the edited object is the project document, if it lies under no
        // graph slot.
        fields = JsonPath.leaves(data.get()).stream()
            .filter(p -> (p + " " + WorkbenchLabels.field(p)).toLowerCase(Locale.ROOT).contains(filter))
            .filter(p -> allowedFields == null || allowedFields.contains(p.substring(1)))
            .filter(p -> data.get() != project.document || project.graph.slots.stream().noneMatch(slot -> p.startsWith(slot + "/")))
            .toList();
        // These layout numbers are repeated in renderWidget and must match there: 28 pixels per
        // row, 14 for the footer, and two columns from a width of 600.
        int columns = width >= 600 ? 2 : 1;
        int cellWidth = width / columns;
        // The height shrinks to fit the rows but stays between 42 and the constructor height; for
        // example, five fields in one column give 5*28+14 = 154.
        height = Math.min(maximumHeight, Math.max(42, (fields.size() + columns - 1) / columns * 28 + 14));
        int labelWidth = Math.min(118, cellWidth * 2 / 5);
        int count = Math.max(1, (height - 14) / 28) * columns;
        // Example: 10 fields in one column at height 100 show (86/28) = 3 rows, so offset is held
        // between 0 and 7.
        offset = Math.max(0, Math.min(offset, Math.max(0, fields.size() - count)));
        for (int i = offset; i < Math.min(fields.size(), offset + count); i++) {
            String path = fields.get(i);
            JsonElement initial = JsonPath.get(data.get(), path);
            int x = getX() + (i - offset) % columns * cellWidth;
            int y = getY() + (i - offset) / columns * 28 + 4;
            int valueX = x + labelWidth + 6;
            int valueWidth = cellWidth - labelWidth - 14;
            List<String> comparisons = List.of("less_ratio", "greater_ratio", "less_absolute", "greater_absolute");
            // Only the four known comparator strings get a cycling button; any other comparator
            // value falls through to a text box.
            if (path.endsWith("/comparator") && initial.isJsonPrimitive() && comparisons.contains(initial.getAsString().toLowerCase(Locale.ROOT))) {
                int index = comparisons.indexOf(initial.getAsString().toLowerCase(Locale.ROOT));
                controls.add(WorkbenchStyle.button(valueX, y, valueWidth, WorkbenchI18n.tr("compare." + comparisons.get(index)) + " \u25b8", () -> {
                    if (!flush()) return;
                    // index holds the value at build time, and the rebuild after the edit creates
                    // a new button with the next index, so clicks step through the four values in
                    // order and wrap around.
                    project.edit(() -> JsonPath.set(data.get(), path, new JsonPrimitive(comparisons.get((index + 1) % comparisons.size()))));
                    rebuild();
                }));
            }
            else if (initial.isJsonPrimitive() && initial.getAsJsonPrimitive().isBoolean()) {
                controls.add(WorkbenchStyle.button(valueX, y, Math.min(64, valueWidth), WorkbenchI18n.tr(initial.getAsBoolean() ? "enabled" : "disabled"), () -> {
                    if (!flush()) return;
                    // Reads the stored value instead of initial, so the toggle always inverts what
                    // is actually stored.
                    project.edit(() -> JsonPath.set(data.get(), path, new JsonPrimitive(!JsonPath.get(data.get(), path).getAsBoolean())));
                    rebuild();
                }));
            }
            else {
                boolean numeric = initial.isJsonPrimitive() && initial.getAsJsonPrimitive().isNumber();
                int inputWidth = numeric ? Math.min(68, valueWidth) : valueWidth;
                // Example: a valueWidth of 200 gives a 68-wide box and a 100-wide slider; below a
                // valueWidth of 119 the slider would be narrower than 45 and is left out.
                int sliderWidth = Math.min(100, valueWidth - inputWidth - 6);
                boolean slider = numeric && sliderWidth >= 45;
                // The path is stored as the box's message; the time-window callback reads it to
                // decide which boxes to refresh.
                EditBox input = new EditBox(font, slider ? valueX + sliderWidth + 6 : valueX, y, inputWidth, 18, Component.literal(path));
                input.setMaxLength(32767);
                input.setValue(initial.isJsonNull() ? "null" : initial.getAsString());
                BooleanSupplier commit = () -> {
                    try {
                        // Numbers parse as BigDecimal, whose NumberFormatException is an
                        // IllegalArgumentException and so reaches the catch below; a field that
                        // held null accepts any JSON text, and anything else is stored as a
                        // string.
                        JsonElement value = numeric
                            ? new JsonPrimitive(new BigDecimal(input.getValue()))
                            : initial.isJsonNull()
                                ? JsonParser.parseString(input.getValue())
                                : new JsonPrimitive(input.getValue());
                        // BigDecimal accepts values such as 1e400 that overflow a double to
                        // infinity, and those values are rejected here.
                        if (numeric && !Double.isFinite(value.getAsDouble())) throw new IllegalArgumentException(WorkbenchI18n.tr("error.finite"));
                        // An unchanged value is not written, so a commit that changes nothing
                        // takes no checkpoint and does not mark the project changed.
                        if (!value.equals(JsonPath.get(data.get(), path))) {
                            // Only the first change to a field after editing a different one takes
                            // a checkpoint, so a run of keystrokes undoes as one step.
                            if (!editingPath.equals(path)) {
                                project.checkpoint();
                                editingPath = path;
                            }
                            JsonPath.set(data.get(), path, value);
                            project.changed();
                        }
                        input.setTextColor(WorkbenchStyle.TEXT);
                        return true;
                    }
                    catch (IllegalArgumentException | JsonParseException e) {
                        input.setTextColor(WorkbenchStyle.ERROR);
                        error.accept(WorkbenchI18n.tr("error.value", WorkbenchLabels.field(path)));
                        return false;
                    }
                };
                // Commits on every keystroke, so the JSON and the error colour follow the text as
                // it is typed.
                input.setResponder(value -> commit.getAsBoolean());
                commits.add(commit);
                controls.add(input);
                if (slider) {
                    // Each end of a two-number interruptedWindow array gets the shared two-handle
                    // slider; any other shape falls back to the plain slider below.
                    if (path.endsWith("/interruptedWindow/0") || path.endsWith("/interruptedWindow/1")) {
                        JsonElement interval = JsonPath.get(data.get(), path.substring(0, path.lastIndexOf('/')));
                        if (interval.isJsonArray() && interval.getAsJsonArray().size() == 2 && interval.getAsJsonArray().asList().stream()
                            .allMatch(e -> e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())) {
                            JsonArray window = interval.getAsJsonArray();
                            // The slider writes into the array directly, so its callback copies
                            // the new numbers back into every visible box under the same array
                            // path.
                            controls.add(new TimeWindowSlider(valueX, y, sliderWidth, project, window, () -> {
                                for (AbstractWidget control : controls)
                                    if (control instanceof EditBox box) {
                                    String field = box.getMessage().getString();
                                    if (field.startsWith(path.substring(0, path.lastIndexOf('/') + 1)))
                                        box.setValue(JsonPath.get(data.get(), field).getAsString());
                                }
                            }));
                            // Skips the plain slider, so this field gets only the window slider.
                            continue;
                        }
                    }
                    // Ranges come from words in the path; the text box still accepts values
                    // outside them, and the knob then rests at the nearer end.
                    double min = path.contains("axis") ? -1.0 : 0.0;
                    String lower = path.toLowerCase(Locale.ROOT);
                    // The health case applies only when the object's comparator text contains
                    // ratio; && binds tighter than ||, so chance and ratio paths get 1 in any
                    // case.
                    double max = lower.contains("chance") || lower.contains("ratio") || lower.endsWith("/health") && JsonPath.text(data.get(), "comparator", "").contains("ratio") ? 1.0
                        : lower.contains("angle") ? 360.0
                        : lower.contains("cooldown") || lower.contains("delay") || lower.endsWith("/guard") || lower.endsWith("/wander") ? 200.0 : 10.0;
                    double current = initial.getAsDouble();
                    controls.add(new AbstractSliderButton(valueX, y, sliderWidth, 18, Component.empty(), Math.max(0.0, Math.min(1.0, (current - min) / (max - min)))) {
                        @Override
                        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
                            // Re-reads the stored number on every frame, so typing in the box
                            // moves the knob too.
                            double current = JsonPath.get(data.get(), path).getAsDouble();
                            value = Math.max(0.0, Math.min(1.0, (current - min) / (max - min)));
                            super.renderWidget(g, mx, my, partial);
                        }
                        @Override protected void updateMessage() { setMessage(Component.empty()); }
                        @Override protected void applyValue() {
                            String key = path.substring(path.lastIndexOf('/') + 1);
                            // Keys in this set round to whole numbers and all others to
                            // hundredths; for example, range 0..10 at position 0.4567 gives
                            // rint(456.7)/100 = 4.57, and cooldown on 0..200 at 0.333 gives 67.
                            double step = Set.of("phase", "set_phase", "setPhase", "priority", "cooldown", "maxCooldown", "waitTime", "guardTime", "wanderTime", "guard", "wander", "inaction_time", "max_strikes").contains(key) ? 1.0 : 100.0;
                            double number = Math.rint((min + value * (max - min)) * step) / step;
                            // stripTrailingZeros followed by toPlainString turns 67.0 into 67 and
                            // 70.0 into 70 instead of 7E+1.
                            BigDecimal decimal = BigDecimal.valueOf(number).stripTrailingZeros();
                            JsonPath.set(data.get(), path, new JsonPrimitive(decimal));
                            project.changed();
                            input.setValue(decimal.toPlainString());
                            updateMessage();
                        }

                        @Override
                        public void onClick(double x, double y) {
                            // Clearing editingPath makes the next typing in any box take its own
                            // checkpoint, separate from this drag.
                            editingPath = "";
                            // One checkpoint per click, so a whole drag undoes as one step.
                            project.checkpoint();
                            super.onClick(x, y);
                        }

                        @Override
                        public boolean keyPressed(int key, int scan, int mods) {
                            // Each arrow-key step takes its own checkpoint.
                            if (key == InputConstants.KEY_LEFT || key == InputConstants.KEY_RIGHT) project.checkpoint();
                            return super.keyPressed(key, scan, mods);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        g.fill(getX(), getY(), getX() + width, getY() + height, WorkbenchStyle.PANEL);
        // Clips the labels and controls to the panel; the footer text below is drawn after
        // clipping ends.
        g.enableScissor(getX(), getY(), getX() + width, getY() + height);
        int columns = width >= 600 ? 2 : 1;
        int cellWidth = width / columns;
        int labelWidth = Math.min(118, cellWidth * 2 / 5);
        int count = Math.max(1, (height - 14) / 28) * columns;
        for (int i = offset; i < Math.min(fields.size(), offset + count); i++) {
            String path = fields.get(i);
            int x = getX() + (i - offset) % columns * cellWidth;
            int labelY = getY() + (i - offset) / columns * 28 + 9;
            g.drawString(font, font.plainSubstrByWidth(WorkbenchLabels.field(path), labelWidth - 6), x + 4, labelY, WorkbenchStyle.TEXT, false);
            // Hovering over a row's label area shows that field's hint as a wrapped tooltip.
            if (mx >= x && mx < x + labelWidth && my >= labelY - 5 && my < labelY + 15)
                Minecraft.getInstance().screen.setTooltipForNextRenderPass(font.split(Component.literal(WorkbenchLabels.hint(path)), 320));
        }
        controls.forEach(c -> c.render(g, mx, my, partial));
        g.disableScissor();
        // The footer shows the visible range counting from 1; for example, offset 3 with three
        // rows of 10 fields reads 4 to 6 of 10.
        if (fields.isEmpty()) g.drawString(font, font.plainSubstrByWidth(WorkbenchI18n.tr("inspector.empty"), width - 8), getX() + 4, getY() + 8, WorkbenchStyle.MUTED, false);
        else if (fields.size() > count) g.drawString(font, font.plainSubstrByWidth(WorkbenchI18n.tr("inspector.more", offset + 1, Math.min(fields.size(), offset + count), fields.size()), width - 8),
            getX() + 4, getY() + height - 10, WorkbenchStyle.MUTED, false);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Returns true for any click inside the panel, even one that hits no control, so such
        // clicks go no further.
        if (!isMouseOver(x, y)) return false;
        // Pending text is committed before focus moves, but a failed commit does not stop the
        // click.
        flush();
        controls.forEach(c -> c.setFocused(false));
        // The first control that accepts the click becomes focused, and all the others stay
        // unfocused.
        for (AbstractWidget c : controls) if (c.mouseClicked(x, y, button)) {
            focused = c;
            c.setFocused(true);
            return true;
        }
        return true;
    }

    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return focused != null && focused.mouseDragged(x, y, button, dx, dy); }
    @Override public boolean mouseReleased(double x, double y, int button) { return focused != null && focused.mouseReleased(x, y, button); }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double delta) {
        if (!isMouseOver(x, y)) return false;
        // When a field is invalid the page stays where it is, so the box showing the error remains
        // visible; the event is still consumed.
        if (!flush()) return true;
        // Each notch moves two fields, towards the top for a positive delta, and rebuild then
        // clamps the result.
        offset -= (int) Math.signum(delta) * 2;
        rebuild();
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Enter commits every field instead of being passed to the focused box.
        if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER) {
            flush();
            return true;
        }
        return focused != null && focused.keyPressed(key, scan, mods);
    }

    @Override public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }
    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
