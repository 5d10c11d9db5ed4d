// Stand-in for Minecraft's Button: a widget that runs its action when clicked or on Enter/Space.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        // The narration factory is accepted but not stored, unlike Minecraft's Button, which keeps
        // it to build the button's narration.
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode != InputConstants.KEY_RETURN && keyCode != InputConstants.KEY_SPACE && keyCode != InputConstants.KEY_NUMPADENTER) return false;
        // No press sound is played here, unlike Minecraft, which plays it before running the
        // action on Enter or Space.
        onPress();
        return true;
    }

    /** A grey box with a light border when hovered and the centred message. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The button is plain filled rectangles here, where Minecraft draws textured button
        // sprites.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, active && isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        renderScrollingString(graphics, Minecraft.getInstance().font, 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultMessage);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION); }
    }
}
