// Stand-in for Minecraft's GameRenderer: the shader getters (no shaders here, so they return null).
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance getPositionColorShader() { return null; }

    public static ShaderInstance getRendertypeLinesShader() { return null; }
}
