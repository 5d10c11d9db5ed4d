// Stand-in for Minecraft's ShaderInstance: a GL shader (none exist here).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
