// Stand-in for Epic Fight's EpicFightShaders: its GL shaders (none exist without a GL context).
package yesman.epicfight.client.renderer;

import net.minecraft.client.renderer.ShaderInstance;

public final class EpicFightShaders {
    private EpicFightShaders() {
    }

    public static ShaderInstance getPositionColorNormalShader() {
        return null;
    }
}
