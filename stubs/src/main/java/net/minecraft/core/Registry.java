// Stand-in for Minecraft's Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    /** The value under defaultKey (may be null) is what get gives for an unknown id. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.values.put(id, value);
        return value;
    }


    public T get(ResourceLocation id) {
        return values.containsKey(id) || defaultKey == null ? values.get(id) : values.get(defaultKey);
    }

    public boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : values.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }
}
