// Stand-in for Mojang's DefaultVertexFormat: the common vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
}
