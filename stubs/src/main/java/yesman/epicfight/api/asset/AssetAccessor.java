// Stand-in for Epic Fight's AssetAccessor: a handle to a registered asset (animation, armature, mesh).
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> {
    /** The asset, or null when nothing is registered under the name. */
    O get();

    ResourceLocation registryName();

    /** A handle to a fixed object. */
    record Holder<O>(ResourceLocation registryName, O get) implements AssetAccessor<O> {
    }
}
