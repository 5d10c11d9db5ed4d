// Stand-in for Minecraft's AbstractWidget: a positioned, clickable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width, height;
    private int x, y;
    private Component message;
    protected boolean isHovered;
    public boolean active = true, visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Draws the widget when visible; a hovered widget with a tooltip hands it to the open screen. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
        var screen = Minecraft.getInstance().screen;
        if (tooltip != null && isHovered && screen != null)
            screen.setTooltipForNextRenderPass(tooltip.toCharSequence(Minecraft.getInstance()));
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, message);
    }

    /** The message centred between the bounds, clipped to them. */
    protected static void renderScrollingString(GuiGraphics graphics, Font font, Component text, int minX, int minY,
                                                int maxX, int maxY, int color) {
        int width = font.width(text), y = (minY + maxY - 9) / 2 + 1;
        graphics.enableScissor(minX, minY, maxX, maxY);
        // Text wider than the bounds is left-aligned and clipped here, while Minecraft's widget
        // scrolls such text from side to side over time.
        if (width > maxX - minX) graphics.drawString(font, text, minX, y, color);
        else graphics.drawCenteredString(font, text, (minX + maxX) / 2, y, color);
        graphics.disableScissor();
    }

    protected void renderScrollingString(GuiGraphics graphics, Font font, int margin, int color) {
        renderScrollingString(graphics, font, message, x + margin, y, x + width - margin, y + height, color);
    }

    public void onClick(double mouseX, double mouseY) {}

    public void onRelease(double mouseX, double mouseY) {}

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {}

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button) || !clicked(mouseX, mouseY)) return false;
        // No click sound is played here, unlike Minecraft's widget, which plays the button press
        // sound before calling onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) { return clicked(mouseX, mouseY); }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    @Override
    public boolean isFocused() { return focused; }

    public boolean isHoveredOrFocused() { return isHovered || focused; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
}
