// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the client's context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with; nothing is needed here. */
    class Context {
    }
}
