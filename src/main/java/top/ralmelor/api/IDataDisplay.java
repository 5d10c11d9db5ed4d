package top.ralmelor.api;

import net.minecraft.resources.ResourceLocation;

/**
 * The cnpcef$ prefix keeps these methods from colliding with members of implementing classes.
 */
public interface IDataDisplay {
    ResourceLocation cnpcef$getEFModel();

    @SuppressWarnings("unused")
    void cnpcef$setEFModel(ResourceLocation animation);

    boolean cnpcef$hasEFModel();
}
