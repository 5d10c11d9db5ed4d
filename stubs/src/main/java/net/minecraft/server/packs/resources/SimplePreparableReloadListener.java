// Stand-in for Minecraft's SimplePreparableReloadListener: prepare on the background executor, apply on the game one.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, Executor backgroundExecutor,
            Executor gameExecutor) {
        return CompletableFuture.supplyAsync(() -> prepare(manager), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(prepared -> apply(prepared, manager), gameExecutor);
    }

    protected abstract T prepare(ResourceManager manager);

    protected abstract void apply(T prepared, ResourceManager manager);
}
