// Stand-in for Minecraft's GuiGraphics: paints fills and text into an image (pose stack and scissor applied).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /**
     * Glyphs are painted with a system sans-serif font at size 8, not Minecraft's font textures,
     * so only the cell widths match the real game.
     */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final AffineTransform base;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final int guiWidth, guiHeight;

    /** A black image of the window's size, drawn in GUI-scaled coordinates. */
    public GuiGraphics(Minecraft minecraft) {
        var window = minecraft.getWindow();
        image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setColor(Color.BLACK);
        canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
        canvas.setFont(GLYPHS);
        base = AffineTransform.getScaleInstance(window.getGuiScale(), window.getGuiScale());
        guiWidth = window.getGuiScaledWidth();
        guiHeight = window.getGuiScaledHeight();
    }

    /** Writes the image painted so far to a PNG file. */
    public void writePng(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** ARGB colour of one GUI-scaled pixel (its top-left device pixel). */
    public int pixel(int x, int y) {
        return image.getRGB((int) (x * base.getScaleX()), (int) (y * base.getScaleY()));
    }

    public PoseStack pose() { return pose; }

    /**
     * Empty because every fill and string is painted into the image at once, whereas Minecraft's
     * GuiGraphics batches them and flush draws the batch.
     */
    public void flush() {}

    /** The canvas with the scissor clip and the current pose applied. */
    private Graphics2D begin(int color) {
        canvas.setTransform(base);
        canvas.setClip(scissors.peek());
        var m = pose.last().pose().m;
        // The row-major matrix maps to AffineTransform as scale and shear from rows 0 and 1,
        // translation from column 3; z is dropped.
        canvas.transform(new AffineTransform(m[0], m[4], m[1], m[5], m[3], m[7]));
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setColor(new Color(color, true));
        return canvas;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        begin(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Graphics2D g = begin(colorFrom);
        g.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Scissor in screen coordinates (after the current pose), intersected with the enclosing one. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        var m = pose.last().pose();
        int left = Math.round(m.transformX(x1, y1)), top = Math.round(m.transformY(x1, y1));
        int right = Math.round(m.transformX(x2, y2)), bottom = Math.round(m.transformY(x2, y2));
        Rectangle area = new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() { scissors.pop(); }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }

    /** Paints each glyph into its cell so the painted width matches {@link Font#width}; returns the end x. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        // A colour without alpha bits is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) paintText(text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        paintText(text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    private void paintText(String text, int x, int y, int color) {
        Graphics2D g = begin(color);
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int cp = text.codePointAt(i);
            if (cp != ' ') g.drawString(new String(Character.toChars(cp)), x, y + 7);
            x += Font.charWidth(cp);
        }
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** A dark box with the lines, placed right of and above the mouse and kept on the screen. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int width = lines.stream().mapToInt(font::width).max().orElse(0), height = lines.size() == 1 ? 8 : 10 * lines.size();
        int left = x + 12, top = y - 12;
        if (left + width + 4 > guiWidth) left = Math.max(4, x - 16 - width);
        if (top + height + 4 > guiHeight) top = guiHeight - height - 4;
        top = Math.max(4, top);
        // One flat background and a single-colour outline, plainer than the gradient-edged tooltip
        // Minecraft draws.
        fill(left - 4, top - 4, left + width + 4, top + height + 4, 0xF0100010);
        renderOutline(left - 3, top - 3, width + 6, height + 6, 0x505000FF);
        for (FormattedCharSequence line : lines) {
            drawString(font, line, left, top, -1, true);
            top += 10;
        }
    }
}
