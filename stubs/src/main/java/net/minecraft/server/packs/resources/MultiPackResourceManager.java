// Stand-in for Minecraft's MultiPackResourceManager: reads data/<ns>/... from pack folders or jars.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Indexes each file under a pack's data folder whose path forms a valid namespace:path, keeping
 * one Resource per pack in pack order, so the last entry of a stack is the top one.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final Map<ResourceLocation, List<Resource>> resources = new HashMap<>();

    /**
     * Each pack is a folder or a jar/zip holding data/; its id is the folder or file name. Later
     * packs override earlier ones. Files whose path is not a valid location are skipped.
     */
    public MultiPackResourceManager(List<Path> packs) {
        for (Path pack : packs) {
            String packId = pack.getFileName().toString();
            try {
                Path root = Files.isDirectory(pack) ? pack : FileSystems.newFileSystem(pack, (ClassLoader) null).getPath("/");
                Path data = root.resolve("data");
                if (!Files.isDirectory(data)) continue;
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String relative = data.relativize(file).toString().replace('\\', '/');
                        int slash = relative.indexOf('/');
                        ResourceLocation id = slash < 0 ? null
                                : ResourceLocation.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
                        if (id != null) resources.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(packId, () -> Files.newInputStream(file)));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read data pack " + pack, e);
            }
        }
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        resources.forEach((id, stack) -> {
            if (id.getPath().startsWith(directory + "/") && filter.test(id)) found.put(id, stack.get(stack.size() - 1));
        });
        return found;
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        return List.copyOf(resources.getOrDefault(location, List.of()));
    }
}
