// Stand-in for CustomNPCs' GuiTextFieldNop: a numeric-aware text field that reports losing focus.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiTextFieldNop extends EditBox {
    public final int id;
    public boolean floatsOnly;
    public boolean integersOnly;
    private final Screen parent;
    private float min = -Float.MAX_VALUE;
    private float max = Float.MAX_VALUE;
    private float def;

    public GuiTextFieldNop(int id, Screen parent, int x, int y, int width, int height, String text) {
        super(Minecraft.getInstance().font, x, y, width, height, Component.empty());
        this.id = id;
        this.parent = parent;
        setMaxLength(500);
        setValue(text);
    }

    public void setMinMaxDefault(float min, float max, float def) {
        this.min = min;
        this.max = max;
        this.def = def;
    }

    /** The text as a number clamped to min..max; text that is no number gives the default. */
    public float getFloat() {
        try {
            float value = Float.parseFloat(getValue().trim());
            return Float.isNaN(value) ? def : Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInteger() {
        return Math.round(getFloat());
    }

    /** Losing focus rewrites a numeric field to its clamped value, then tells the screen. */
    @Override
    public void setFocused(boolean focused) {
        boolean lost = isFocused() && !focused;
        super.setFocused(focused);
        if (!lost) return;
        if (floatsOnly) setValue(Float.toString(getFloat()));
        else if (integersOnly) setValue(Integer.toString(getInteger()));
        if (parent instanceof GuiBasic gui) gui.unFocused(this);
    }
}
