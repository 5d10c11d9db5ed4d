// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by click, drag or the arrow keys.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** A dark track, an 8-pixel knob at the value and the centred message. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The track and knob are plain filled rectangles here, where Minecraft's slider draws its
        // textured sprites.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF3F3F3F);
        int knob = getX() + (int) (value * (width - 8));
        graphics.fill(knob, getY(), knob + 8, getY() + height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFC0C0C0);
        renderScrollingString(graphics, Minecraft.getInstance().font, 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    /** Clamps to 0..1; a changed value is applied, and the message is updated either way. */
    private void setValue(double next) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != InputConstants.KEY_LEFT && keyCode != InputConstants.KEY_RIGHT) return false;
        setValue(value + (keyCode == InputConstants.KEY_LEFT ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
