// Stand-in for Minecraft's RenderType: a named vertex format and mode.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * Only the name, format and mode are kept; Minecraft's RenderType also carries a buffer size
     * and render state setup.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    public static RenderType lines() { return LINES; }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    @Override
    public String toString() { return name; }
}
