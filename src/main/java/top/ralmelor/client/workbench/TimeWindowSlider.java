/*
 * Shows a two-number JSON array as a track with two handles and writes each move straight into the
 * array, then records it with the project and runs the callback. The scale runs from zero to the
 * larger end, and is never less than 1. While the mouse is held down the scale is frozen in
 * maximum, so the track does not rescale during a drag. mouseReleased resets it to zero, and
 * position then falls back to the live scale.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.platform.InputConstants;

import java.math.BigDecimal;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.WorkbenchProject;

/** Two-handle time-window slider keeping {@code [early, late]} ordered. */
final class TimeWindowSlider extends AbstractWidget {
    private final WorkbenchProject project;
    private final JsonArray window;
    private final Runnable changed;
    private int handle;
    /**
     * Scale for the current gesture; 0 means none is set, and the key handler sets it to infinity
     * for a single step.
     */
    private double maximum;

    TimeWindowSlider(int x, int y, int width, WorkbenchProject project, JsonArray window, Runnable changed) {
        super(x, y, width, 18, Component.translatable("cnpcefaddon.workbench.time_window"));
        this.project = project;
        this.window = window;
        this.changed = changed;
    }

    private double maximum() {
        return Math.max(1.0, Math.max(window.get(0).getAsDouble(), window.get(1).getAsDouble()));
    }

    private int position(int index) {
        return getX() + 4 + (int) (Math.max(0.0, Math.min(1.0, window.get(index).getAsDouble() / (maximum > 0.0 ? maximum : maximum()))) * (width - 8));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int x, int y, float partial) {
        int a = position(0);
        int b = position(1);
        int middle = getY() + 9;
        g.fill(getX() + 4, middle - 1, getX() + width - 4, middle + 2, WorkbenchStyle.BORDER);
        g.fill(Math.min(a, b), middle - 1, Math.max(a, b), middle + 2, WorkbenchStyle.ACCENT);
        for (int i = 0; i < 2; ++i) {
            int pos = position(i);
            g.fill(pos - 3, middle - 6, pos + 3, middle + 6, isFocused() && handle == i ? WorkbenchStyle.TEXT : WorkbenchStyle.ACCENT);
        }
    }

    @Override
    public void onClick(double x, double y) {
        // Picks the nearer handle, with ties going to the late one; one checkpoint per click
        // covers the drag that follows.
        handle = Math.abs(x - position(0)) < Math.abs(x - position(1)) ? 0 : 1;
        maximum = maximum();
        project.checkpoint();
        // Maps pixels to values: with maximum 5 and width 108 the track is 100 pixels long, and a
        // click 54 pixels in gives 50/100*5 = 2.5.
        update((x - getX() - 4.0) / (width - 8) * maximum);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (button != 0) return false;
        update((x - getX() - 4.0) / (width - 8) * maximum);
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        maximum = 0.0;
        return super.mouseReleased(x, y, button);
    }

    private void update(double value) {
        double other = window.get(1 - handle).getAsDouble();
        value = Math.max(0.0, Math.min(maximum, value));
        // Each handle stops at the other one, so the early end never passes the late end.
        value = handle == 0 ? Math.min(value, other) : Math.max(value, other);
        // Rounds to hundredths, which matches the 0.01 arrow-key step.
        window.set(handle, new JsonPrimitive(BigDecimal.valueOf(Math.rint(value * 100.0) / 100.0).stripTrailingZeros()));
        project.changed();
        changed.run();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key != InputConstants.KEY_LEFT && key != InputConstants.KEY_RIGHT) return false;
        // No scale is frozen for the keys, so the right arrow can extend the window past its end.
        maximum = Double.POSITIVE_INFINITY;
        project.checkpoint();
        update(window.get(handle).getAsDouble() + (key == InputConstants.KEY_LEFT ? -0.01 : 0.01));
        maximum = 0.0;
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
