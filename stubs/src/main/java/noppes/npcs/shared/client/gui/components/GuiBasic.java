// Stand-in for CustomNPCs' GuiBasic: a screen base holding labels and text fields by id.
package noppes.npcs.shared.client.gui.components;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class GuiBasic extends Screen {
    public int guiLeft;
    public int guiTop;
    public int imageWidth = 256;
    public int imageHeight = 216;
    private final Map<Integer, GuiLabel> labels = new TreeMap<>();
    private final Map<Integer, GuiTextFieldNop> textFields = new TreeMap<>();

    protected GuiBasic(Component title) {
        super(title);
    }

    /** The dark background, then the panel with the labels; the fields come over it. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xFFC6C6C6);
        for (GuiLabel label : labels.values()) label.render(graphics, font);
    }

    @Override
    protected void init() {
        super.init();
        labels.clear();
        textFields.clear();
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
    }

    public void addLabel(GuiLabel label) {
        labels.put(label.id, label);
    }

    public void addTextField(GuiTextFieldNop field) {
        GuiTextFieldNop old = textFields.put(field.id, field);
        if (old != null) removeWidget(old);
        addRenderableWidget(field);
    }

    public void addButton(Button button) {
        addRenderableWidget(button);
    }

    public GuiTextFieldNop getTextField(int id) {
        return textFields.get(id);
    }

    /** Called by a text field of this screen when it loses focus. */
    public void unFocused(GuiTextFieldNop field) {
    }

    /** A click that no widget takes clears the focus, so the focused text field reports it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        setFocused(null);
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        for (GuiLabel label : labels.values()) if (label.isMouseOver(font, mouseX, mouseY)) setTooltipForNextRenderPass(label.tooltip);
    }
}
