// Stand-in for Minecraft's MultiLineEditBox: a scrolling multi-line text area (lines wrap at the box width).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE, cursor, highlight, scroll;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        cursor = highlight = value.length();
    }

    public void setCharacterLimit(int limit) { characterLimit = limit; }

    /** Visual lines as {start, end} indexes of the value; a line breaks at a line feed or where the width is full. */
    private List<int[]> lines() {
        List<int[]> lines = new ArrayList<>();
        int start = 0, width = 0, inner = this.width - 8;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\n') { lines.add(new int[] {start, i}); start = i + 1; width = 0; continue; }
            // The wrap breaks at whichever character overflows the width, where Minecraft's
            // multi-line field breaks between words.
            if (width + Font.charWidth(c) > inner && i > start) { lines.add(new int[] {start, i}); start = i; width = 0; }
            width += Font.charWidth(c);
        }
        lines.add(new int[] {start, value.length()});
        return lines;
    }

    private int lineOf(List<int[]> lines, int index) {
        for (int i = lines.size() - 1; i > 0; i--) if (index >= lines.get(i)[0]) return i;
        return 0;
    }

    private int visibleLines() { return Math.max(1, (height - 8) / font.lineHeight); }

    private void insert(String text) {
        int start = Math.min(cursor, highlight), end = Math.max(cursor, highlight);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (c == '\n' || c >= ' ' && c != 127 && c != '§') allowed.append(c);
        int room = characterLimit - value.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        value = value.substring(0, start) + insert + value.substring(end);
        moveCursor(start + insert.length(), false);
    }

    private void moveCursor(int index, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), index));
        if (!select) highlight = cursor;
        // Scrolls so the cursor line is shown.
        int line = lineOf(lines(), cursor);
        scroll = Math.max(line - visibleLines() + 1, Math.min(scroll, line));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127 || codePoint == '§') return false;
        insert(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        boolean shift = Screen.hasShiftDown();
        List<int[]> lines = lines();
        int[] line = lines.get(lineOf(lines, cursor));
        // Copy, paste, cut and Ctrl word movement are not handled here and return false, unlike
        // Minecraft's multi-line field, which supports them.
        if (Screen.hasControlDown() && keyCode == InputConstants.KEY_A) { highlight = 0; cursor = value.length(); }
        else if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) insert("\n");
        else if (keyCode == InputConstants.KEY_BACKSPACE) { if (cursor == highlight) highlight = Math.max(0, cursor - 1); insert(""); }
        else if (keyCode == InputConstants.KEY_DELETE) { if (cursor == highlight) highlight = Math.min(value.length(), cursor + 1); insert(""); }
        else if (keyCode == InputConstants.KEY_LEFT) moveCursor(cursor - 1, shift);
        else if (keyCode == InputConstants.KEY_RIGHT) moveCursor(cursor + 1, shift);
        else if (keyCode == InputConstants.KEY_HOME) moveCursor(line[0], shift);
        else if (keyCode == InputConstants.KEY_END) moveCursor(line[1], shift);
        else if (keyCode == InputConstants.KEY_UP || keyCode == InputConstants.KEY_DOWN) {
            int target = lineOf(lines, cursor) + (keyCode == InputConstants.KEY_UP ? -1 : 1);
            if (target >= 0 && target < lines.size())
                moveCursor(Math.min(lines.get(target)[1], lines.get(target)[0] + cursor - line[0]), shift);
        }
        else return false;
        return true;
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        List<int[]> lines = lines();
        int[] line = lines.get(Math.max(0, Math.min(lines.size() - 1, scroll + (int) (mouseY - getY() - 4) / font.lineHeight)));
        String text = value.substring(line[0], line[1]);
        moveCursor(line[0] + font.plainSubstrByWidth(text, (int) mouseX - getX() - 4).length(), Screen.hasShiftDown());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        scroll = Math.max(0, Math.min(lines().size() - visibleLines(), scroll - (int) Math.signum(scrollY) * 3));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        if (value.isEmpty() && !isFocused()) graphics.drawString(font, placeholder, getX() + 4, getY() + 4, 0xFF808080);
        List<int[]> lines = lines();
        int from = Math.min(cursor, highlight), to = Math.max(cursor, highlight);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (int i = scroll; i < Math.min(lines.size(), scroll + visibleLines()); i++) {
            int[] line = lines.get(i);
            int x = getX() + 4, y = getY() + 4 + (i - scroll) * font.lineHeight;
            int a = Math.max(from, line[0]), b = Math.min(to, line[1]);
            if (a < b) graphics.fill(x + font.width(value.substring(line[0], a)), y - 1, x + font.width(value.substring(line[0], b)), y + 9, 0x800000FF);
            graphics.drawString(font, value.substring(line[0], line[1]), x, y, 0xFFE0E0E0);
            if (isFocused() && lineOf(lines, cursor) == i) {
                int cursorX = x + font.width(value.substring(line[0], cursor));
                // The cursor is drawn on every focused frame here, where Minecraft's box makes it
                // blink.
                graphics.fill(cursorX, y - 1, cursorX + 1, y + 9, 0xFFD0D0D0);
            }
        }
        graphics.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
