// Stand-in for Mojang's BufferUploader: there is no GL context, so drawing is a no-op.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData data) {}
}
