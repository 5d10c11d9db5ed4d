package top.ralmelor.api;

import net.minecraft.resources.ResourceLocation;

/**
 * The cnpcef$ prefix keeps these methods from colliding with members of implementing classes.
 */
public interface IDataDisplay {
    ResourceLocation cnpcef$getEFModel();

    @SuppressWarnings("unused")
    void cnpcef$setEFModel(ResourceLocation model);

    boolean cnpcef$hasEFModel();

    /**
     * Per-NPC factor on the play speed of its attack animations, between 0.01 and 10.
     */
    float cnpcef$getAnimSpeed();

    void cnpcef$setAnimSpeed(float speed);

    /**
     * Whether the NPC holds an Epic Fight patch that this mod can drive.
     */
    boolean cnpcef$isCombatReady();

    /**
     * Replaces the NPC's Epic Fight patch with one built from the current model.
     */
    void cnpcef$rebuildCombatPatch();
}
