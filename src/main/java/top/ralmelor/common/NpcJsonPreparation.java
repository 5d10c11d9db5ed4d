/*
 * Loads every JSON file under a resource directory and parses each into an NBT CompoundTag off the
 * main thread. The first stage scans the directory on the background executor. The second splits
 * the entries into contiguous batches that are parsed in parallel on the same executor, each
 * writing its own slots of a shared array. The returned future completes with one Entry per file
 * once all batches finish. An Entry holds either the tag or the exception thrown while parsing, so
 * one bad file does not fail the whole load.
 */
package top.ralmelor.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

public final class NpcJsonPreparation {
    /**
     * Exactly one of tag and error is non-null.
     */
    public record Entry(ResourceLocation id, CompoundTag tag,
            Exception error) {}

    private NpcJsonPreparation() {}

    public static CompletableFuture<List<Entry>> prepare(
            ResourceManager resources, String directory, Gson gson,
            Executor background) {
        return CompletableFuture.supplyAsync(() -> {
            Map<ResourceLocation, JsonElement> raw =
                    new HashMap<>();
            SimpleJsonResourceReloadListener.scanDirectory(
                    resources, directory, gson, raw);
            // Copying into a list gives stable indices for the batches. The order follows HashMap
            // iteration, not file order.
            return new ArrayList<>(raw.entrySet());
        }, background).thenCompose(entries -> {
            Entry[] parsed = new Entry[entries.size()];
            List<CompletableFuture<Void>> work =
                    new ArrayList<>();
            // Split parsing into at most four batches run in parallel
            int workers = Math.min(4, Math.max(1,
                    Runtime.getRuntime().availableProcessors() - 1));
            // This is ceiling division: 10 entries over 4 workers gives batches of 3, covering
            // 0–3, 3–6, 6–9 and 9–10. With no entries, no work is added and allOf completes with
            // an empty list.
            int batch = Math.max(1,
                    (entries.size() + workers - 1) / workers);
            for (int start = 0; start < entries.size();
                    start += batch) {
                int from = start;
                int to = Math.min(entries.size(), start + batch);
                // Each task writes a disjoint index range, so no locking is needed. Completion
                // through allOf makes those writes visible to thenApply.
                work.add(CompletableFuture.runAsync(() -> {
                    for (int i = from; i < to; i++) {
                        var entry = entries.get(i);
                        try {
                            // Gson's toString gives JSON text, which TagParser reads as SNBT.
                            // Every slot is filled in either the try or the catch, as List.of
                            // rejects null elements.
                            parsed[i] = new Entry(entry.getKey(),
                                    TagParser.parseTag(entry.getValue()
                                            .toString()),
                                    null);
                        } catch (Exception e) {
                            parsed[i] = new Entry(entry.getKey(),
                                    null, e);
                        }
                    }
                }, background));
            }
            return CompletableFuture.allOf(
                            work.toArray(CompletableFuture[]::new))
                    .thenApply(unused -> List.of(parsed));
        });
    }
}
