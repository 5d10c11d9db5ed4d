/*
 * Shared colour constants and drawing helpers for the workbench screens. Both button overloads
 * lead to one factory that builds an anonymous Button subclass. Its renderWidget draws a border
 * rectangle, then a fill inset by one pixel, then the label. The colours are picked from the
 * active state, the hover or focus state, and whether the button is primary. The line helper plots
 * a straight segment one pixel at a time with fill calls.
 */
package top.ralmelor.client.workbench;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import top.ralmelor.workbench.WorkbenchI18n;

final class WorkbenchStyle {
    static final int BACKGROUND = 0xFF0A0C0F;
    static final int PANEL = 0xFF14171D;
    static final int BORDER = 0xFF30333D;
    static final int ACCENT = 0xFFC88FFE;
    static final int TEXT = 0xFFF2EFF6;
    static final int MUTED = 0xFFA6A1B0;
    static final int ERROR = 0xFFFF9A91;

    private WorkbenchStyle() {}

    static Button button(int x, int y, int width, String label,
            Runnable action) {
        return button(x, y, width, label, b -> action.run());
    }

    /**
     * The label also serves as identity: primary is chosen by comparing the label with the
     * translated "apply" text, so only a button whose label equals that translation gets the
     * highlighted colours.
     */
    static Button button(int x, int y, int width, String label,
            Button.OnPress action) {
        // The "apply" button is drawn as the highlighted primary action
        boolean primary =
                label.equals(WorkbenchI18n.tr("apply"));
        Button button = new Button(x, y, width, 20,
                Component.literal(label), action,
                Button.DEFAULT_NARRATION) {
            @Override
            public void renderWidget(GuiGraphics g, int mouseX,
                    int mouseY, float partialTick) {
                boolean hovered = active && isHoveredOrFocused();
                // Colour precedence: an inactive button always uses the muted set. An active
                // border turns ACCENT when hovered or primary and otherwise uses the fixed
                // fallback value.
                int border = !active ? BORDER
                        : hovered ? ACCENT
                        : primary ? ACCENT
                        : 0xFF616575;
                int fill = !active ? PANEL
                        : primary ? hovered ? 0xFFDEC3F6
                        : ACCENT : hovered ? 0xFF434958
                        : 0xFF2C303A;
                int text = !active ? MUTED
                        : primary ? BACKGROUND
                        : TEXT;
                g.fill(getX(), getY(),
                        getX() + getWidth(),
                        getY() + getHeight(), border);
                // The fill is inset one pixel on each side, so the border rectangle drawn first
                // stays visible as a frame.
                g.fill(getX() + 1, getY() + 1,
                        getX() + getWidth() - 1,
                        getY() + getHeight() - 1, fill);
                renderScrollingString(g,
                        Minecraft.getInstance().font, 4,
                        text);
            }
        };
        // The tooltip repeats the full label, which still shows when renderScrollingString has to
        // scroll a label wider than the button.
        button.setTooltip(Tooltip.create(
                Component.literal(label)));
        return button;
    }

    static void line(GuiGraphics g, double ax, double ay,
            double bx, double by, int color) {
        // The step count is the larger axis span, so each step moves at most one pixel on either
        // axis; for example, (0,0) to (10,3) gives 10 steps and 11 pixels. The floor of 1 avoids
        // dividing by zero when both points coincide.
        int steps = Math.max(1, (int) Math.max(
                Math.abs(bx - ax), Math.abs(by - ay)));
        for (int i = 0; i <= steps; i++) {
            int x = (int) (ax + (bx - ax) * i / steps);
            int y = (int) (ay + (by - ay) * i / steps);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }
}
