// Stand-in for Minecraft's PreparableReloadListener: prepares off-thread, waits at the barrier, applies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor);

    interface PreparationBarrier {
        /** Completes with the value once every listener of the reload has reached the barrier. */
        <T> CompletableFuture<T> wait(T value);
    }
}
