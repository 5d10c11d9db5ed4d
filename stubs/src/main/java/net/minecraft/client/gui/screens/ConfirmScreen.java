// Stand-in for Minecraft's ConfirmScreen: a title, a message and Yes/No buttons calling back with the answer.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    /**
     * The button labels are fixed English text here, where Minecraft uses the translated Yes and
     * No texts.
     */
    protected Component yesButton = Component.literal("Yes"), noButton = Component.literal("No");
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int y = Math.max(height / 6 + 96, Math.min(90 + lines.size() * font.lineHeight + 12, height - 24));
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : lines) {
            graphics.drawCenteredString(font, line.text(), width / 2, y, 0xFFFFFFFF);
            y += font.lineHeight;
        }
    }

    /** Escape answers no. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
