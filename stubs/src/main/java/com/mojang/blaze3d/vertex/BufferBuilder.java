// Stand-in for Mojang's BufferBuilder: counts the vertices of one batch.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() { return vertices == 0 ? null : new MeshData(mode, format, vertices); }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
