// Stand-in for Mojang's Window: the client window's size and GUI scale (no native window).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height;
    private double guiScale;
    private int guiScaledWidth, guiScaledHeight;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    /** The scaled size is the window size divided by the scale, rounded up. */
    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
