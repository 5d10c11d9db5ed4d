// Stand-in for Mojang's Tesselator: hands out buffer builders (nothing is drawn here).
package com.mojang.blaze3d.vertex;

public class Tesselator {
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { return new BufferBuilder(mode, format); }

    public void clear() {}
}
