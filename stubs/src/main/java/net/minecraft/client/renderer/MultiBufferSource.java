// Stand-in for Minecraft's MultiBufferSource: vertex consumers per render type (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** Ending a batch draws nothing here. */
    class BufferSource implements MultiBufferSource {
        public void endBatch() {}
    }
}
