// Stand-in for Mojang's RenderSystem: there is no GL context here, so every call is a no-op.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private RenderSystem() {}

    public static void clear(int mask, boolean checkError) {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void lineWidth(float width) {}

    public static void setShader(Supplier<ShaderInstance> shader) {}
}
