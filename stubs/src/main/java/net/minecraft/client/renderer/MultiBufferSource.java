// Stand-in for Minecraft's MultiBufferSource: vertex consumers per render type (nothing is drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Hands out a fresh builder per request; ending a batch drops it. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return new BufferBuilder(type.mode(), type.format()); }

        public void endBatch() {}
    }
}
