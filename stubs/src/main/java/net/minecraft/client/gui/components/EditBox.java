// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection, filter and responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int displayPos, cursorPos, highlightPos;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    /** Takes the text when the filter accepts it (cut to the maximum length) and tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setTextColor(int color) { textColor = color; }

    public int getInnerWidth() { return width - 8; }

    public int getCursorPosition() { return cursorPos; }

    private void setCursorPosition(int position) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
        // Scrolls the shown part so the cursor stays inside the box.
        displayPos = Math.min(displayPos, cursorPos);
        while (font.width(value.substring(displayPos, cursorPos)) > getInnerWidth()) displayPos++;
    }

    public void moveCursorTo(int position, boolean extendSelection) {
        setCursorPosition(position);
        if (!extendSelection) highlightPos = cursorPos;
    }

    public void moveCursorToEnd(boolean extendSelection) { moveCursorTo(value.length(), extendSelection); }

    /** Replaces the selection with the text, within the maximum length and when the filter accepts the result. */
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (allowedChar(c)) allowed.append(c);
        int room = maxLength - value.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String next = value.substring(0, start) + insert + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + insert.length(), false);
        onValueChange(value);
    }

    /** Deletes characters before (negative) or after the cursor, or the selection when there is one. */
    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count)), to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from, false);
        onValueChange(value);
    }

    private static boolean allowedChar(char c) { return c != '§' && c >= ' ' && c != 127; }

    private boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = Screen.hasShiftDown();
        // Only select-all, deletion, arrows, Home and End are handled. Copy, paste, cut and the
        // Ctrl word-jump and word-delete keys fall through to false here, while Minecraft's
        // EditBox handles them.
        if (Screen.hasControlDown() && keyCode == InputConstants.KEY_A) { moveCursorToEnd(false); highlightPos = 0; return true; }
        if (keyCode == InputConstants.KEY_BACKSPACE) { deleteChars(-1); return true; }
        if (keyCode == InputConstants.KEY_DELETE) { deleteChars(1); return true; }
        if (keyCode == InputConstants.KEY_LEFT) { moveCursorTo(cursorPos - 1, shift); return true; }
        if (keyCode == InputConstants.KEY_RIGHT) { moveCursorTo(cursorPos + 1, shift); return true; }
        if (keyCode == InputConstants.KEY_HOME) { moveCursorTo(0, shift); return true; }
        if (keyCode == InputConstants.KEY_END) { moveCursorToEnd(shift); return true; }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowedChar(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(displayPos + font.plainSubstrByWidth(shown, offset).length(), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int textX = getX() + 4, textY = getY() + (height - 8) / 2;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        graphics.drawString(font, shown, textX, textY, textColor);
        if (hint != null && value.isEmpty() && !isFocused()) graphics.drawString(font, hint, textX, textY, 0xFF808080);
        int cursorX = textX + font.width(value.substring(displayPos, cursorPos));
        if (highlightPos != cursorPos) {
            int other = Math.max(displayPos, Math.min(displayPos + shown.length(), highlightPos));
            int otherX = textX + font.width(value.substring(displayPos, other));
            graphics.fill(Math.min(cursorX, otherX), textY - 1, Math.max(cursorX, otherX), textY + 10, 0x800000FF);
        }
        // The cursor is drawn on every focused frame here, where Minecraft's EditBox makes it
        // blink.
        if (isFocused()) graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
}
