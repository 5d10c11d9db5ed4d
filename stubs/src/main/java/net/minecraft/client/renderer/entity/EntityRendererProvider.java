// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the client's context.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    /** What renderers are built with; nothing is needed here. */
    class Context {
    }
}
