// Stand-in for Minecraft's client: the in-process client of this host (screen, window, input, frames).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static Minecraft instance;
    public final Font font = new Font();
    public File gameDirectory = new File("run");
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private Window window = new Window(854, 480, 1.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private double mouseX, mouseY;
    private int heldButton = -1;
    private final List<Runnable> tasks = new ArrayList<>();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** The old screen is told it was removed, then the new one is initialised at the GUI-scaled size. */
    public void setScreen(Screen next) {
        if (screen != null && next != screen) screen.removed();
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Runs the task at the start of the next client tick. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the scheduled tasks, then the open screen. */
    public void tick() {
        List<Runnable> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        if (screen != null) screen.tick();
    }

    /** Paints one frame of the open screen (with its tooltip) at the last mouse position. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(this);
        if (screen != null) screen.renderWithTooltip(graphics, (int) mouseX, (int) mouseY, 0.0F);
        return graphics;
    }

    /** Paints a frame and writes it to a PNG file. */
    public GuiGraphics screenshot(Path file) {
        GuiGraphics graphics = render();
        graphics.writePng(file);
        return graphics;
    }

    // Input in GUI-scaled coordinates, routed to the open screen like the window's callbacks.

    public void mouseMove(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (screen != null && heldButton >= 0) screen.mouseDragged(x, y, heldButton, dx, dy);
    }

    public boolean mousePress(double x, double y, int button) {
        mouseMove(x, y);
        heldButton = button;
        return screen != null && screen.mouseClicked(x, y, button);
    }

    public boolean mouseRelease(double x, double y, int button) {
        mouseMove(x, y);
        heldButton = -1;
        return screen != null && screen.mouseReleased(x, y, button);
    }

    /** Press and release of a button at one point. */
    public boolean click(double x, double y, int button) {
        boolean pressed = mousePress(x, y, button);
        return mouseRelease(x, y, button) || pressed;
    }

    public boolean click(double x, double y) { return click(x, y, 0); }

    /** Press at the start, move to the end in the given steps, release there. */
    public void drag(double fromX, double fromY, double toX, double toY, int button, int steps) {
        mousePress(fromX, fromY, button);
        for (int i = 1; i <= steps; i++) mouseMove(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        mouseRelease(toX, toY, button);
    }

    public boolean scroll(double x, double y, double amount) {
        mouseMove(x, y);
        return screen != null && screen.mouseScrolled(x, y, 0.0, amount);
    }

    public boolean keyDown(int key) {
        InputConstants.setKeyDown(key, true);
        return screen != null && screen.keyPressed(key, 0, InputConstants.modifiers());
    }

    public void keyUp(int key) {
        InputConstants.setKeyDown(key, false);
    }

    /** Press and release of one key. */
    public boolean pressKey(int key) {
        boolean handled = keyDown(key);
        keyUp(key);
        return handled;
    }

    /** Types the characters one by one. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (screen != null) screen.charTyped(c, InputConstants.modifiers());
    }
}
