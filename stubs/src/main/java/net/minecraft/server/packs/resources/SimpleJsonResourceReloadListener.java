// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every JSON file of a data directory.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class SimpleJsonResourceReloadListener {

    /**
     * Puts each data/<ns>/<directory>/<path>.json under the id <ns>:<path>. A file that cannot be
     * read or parsed is logged and left out; a second file for the same id throws.
     */
    public static void scanDirectory(ResourceManager manager, String directory, Gson gson, Map<ResourceLocation, JsonElement> output) {
        manager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((location, resource) -> {
            String path = location.getPath();
            ResourceLocation id = location.withPath(path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) throw new JsonParseException("Empty file");
                if (output.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IOException | JsonParseException e) {
                System.err.println("Couldn't parse data file " + id + " from " + location + ": " + e);
            }
        });
    }
}
