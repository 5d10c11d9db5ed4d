// Stand-in for Mojang's MeshData: a built batch of vertices (only counted here).
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {}
}
