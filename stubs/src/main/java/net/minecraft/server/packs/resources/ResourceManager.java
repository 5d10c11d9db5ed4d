// Stand-in for Minecraft's ResourceManager: data pack files by location; later packs win.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The top resource of every location under the directory whose location passes the filter, sorted. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);

    /** Every pack's resource at the location, lowest priority first. */
    List<Resource> getResourceStack(ResourceLocation location);

    default Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
