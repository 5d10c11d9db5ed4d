// Stand-in for Minecraft's Font: measures and splits text (6 pixels a character, 9 for wide scripts).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Cell width of one code point; {@link GuiGraphics} paints each glyph into its cell. */
    public static int charWidth(int codePoint) {
        return codePoint >= 0x2E80 ? 9 : 6;
    }

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) width += charWidth(text.codePointAt(i));
        return width;
    }

    public int width(Component text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** The longest prefix of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0, i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (width + charWidth(cp) > maxWidth) break;
            width += charWidth(cp);
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    /** Wraps the text into lines no wider than the width, breaking at line feeds and spaces. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String line = plainSubstrByWidth(rest, maxWidth);
                if (line.isEmpty() && !rest.isEmpty()) line = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                int space = line.length() < rest.length() ? line.lastIndexOf(' ') : -1;
                if (space > 0) line = line.substring(0, space);
                rest = rest.substring(line.length());
                if (space > 0) rest = rest.substring(1);
                lines.add(FormattedCharSequence.forward(line));
            } while (!rest.isEmpty());
        }
        return lines;
    }
}
