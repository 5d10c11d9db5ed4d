// Stand-in for Epic Fight's Meshes: the built-in meshes by id.
package yesman.epicfight.api.client.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.asset.AssetAccessor;

public final class Meshes {
    private static final Set<String> BUILT_IN = Set.of("epicfight:entity/biped");
    private static final Map<ResourceLocation, AssetAccessor<? extends Mesh>> MESHES = new HashMap<>();

    private Meshes() {
    }

    /** Reads the mesh on first use through the loader; for an unknown id the handle holds null. */
    @SuppressWarnings("unchecked")
    public static <M extends Mesh> AssetAccessor<M> getOrCreate(ResourceLocation id, Function<JsonAssetLoader, M> factory) {
        return (AssetAccessor<M>) MESHES.computeIfAbsent(id, key -> new AssetAccessor.Holder<>(key,
                BUILT_IN.contains(key.toString()) ? factory.apply(new JsonAssetLoader(key)) : null));
    }

    /** Reads a mesh file (no mesh files ship here, so meshes come out with empty vertex arrays). */
    public static class JsonAssetLoader {
        private final ResourceLocation id;

        public JsonAssetLoader(ResourceLocation id) {
            this.id = id;
        }

        public <M extends SkinnedMesh> M loadSkinnedMesh(Mesh.MeshConstructor<M> constructor) {
            return constructor.invoke(Map.of(), Map.of(), null, Map.of("texture", id.toString()));
        }
    }
}
