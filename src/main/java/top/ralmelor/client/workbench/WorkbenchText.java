/*
 * A read-only text panel that pulls its text from a supplier on every frame and word-wraps it with
 * the font. It shows as many 11-pixel lines as fit the height and scrolls with the mouse wheel.
 * The wrapped lines are cached between frames. The scroll offset is clamped inside renderWidget,
 * so mouseScrolled can push it out of range without harm until the next frame.
 */
package top.ralmelor.client.workbench;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class WorkbenchText extends AbstractWidget {
    private final Font font;
    private final Supplier<String> text;
    private String previous = "";
    private List<FormattedCharSequence> lines = List.of();
    private int scroll;

    WorkbenchText(Font font, int x, int y, int width,
            int height, Supplier<String> text) {
        super(x, y, width, height,
                Component.translatable(
                        "cnpcefaddon.workbench.text"));
        this.font = font;
        this.text = text;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY,
            float partialTick) {
        String current = text.get();
        // Re-wrap only when the supplied text changes
        if (!current.equals(previous)) {
            previous = current;
            // The wrap width leaves 4 pixels of padding on each side and is floored at 1, so a
            // widget narrower than 9 pixels still passes split a positive width.
            lines = font.split(Component.literal(
                            current),
                    Math.max(1, width - 8));
        }
        // Each line takes 11 pixels, so a height of 100 shows 9 lines. With 20 wrapped lines,
        // scroll is clamped to 0..11. When everything fits, the upper bound is 0.
        int visible = height / 11;
        scroll = Math.max(0, Math.min(scroll,
                Math.max(0, lines.size() - visible)));
        g.fill(getX(), getY(), getX() + width,
                getY() + height, WorkbenchStyle.PANEL);
        // The scissor clips glyphs that would overflow the panel. It must be disabled after the
        // loop, or later drawing on the screen stays clipped.
        g.enableScissor(getX(), getY(), getX() + width,
                getY() + height);
        for (int i = scroll; i < Math.min(lines.size(),
                scroll + visible); i++) {
            g.drawString(font, lines.get(i), getX() + 4,
                    getY() + 4 + (i - scroll) * 11,
                    WorkbenchStyle.TEXT, false);
        }
        g.disableScissor();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
            double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // Each wheel notch moves three lines, and a positive scrollY lowers the offset toward the
        // top. The cast truncates scrollY before the multiplication, so a delta of 0.5 moves
        // nothing.
        scroll -= (int) scrollY * 3;
        return true;
    }

    @Override
    protected void updateWidgetNarration(
            NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
