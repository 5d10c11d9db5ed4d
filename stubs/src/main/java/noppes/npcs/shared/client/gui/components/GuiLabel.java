// Stand-in for CustomNPCs' GuiLabel: a translated text line that a CustomNPCs screen draws.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class GuiLabel {
    public final int id;
    public final Component label;
    public final Component tooltip;
    public int x;
    public int y;

    public GuiLabel(int id, String label, int x, int y, String tooltip) {
        this.id = id;
        this.label = Component.translatable(label);
        this.tooltip = Component.translatable(tooltip);
        this.x = x;
        this.y = y;
    }

    /** True over the label text when it has a tooltip. */
    public boolean isMouseOver(Font font, int mouseX, int mouseY) {
        return !tooltip.getString().isEmpty() && mouseX >= x && mouseX < x + font.width(label) && mouseY >= y && mouseY < y + font.lineHeight;
    }

    public void render(GuiGraphics graphics, Font font) {
        graphics.drawString(font, label.getString(), x, y, 0xFF404040, false);
    }
}
