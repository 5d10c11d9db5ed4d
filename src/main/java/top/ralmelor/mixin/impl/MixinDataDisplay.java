package top.ralmelor.mixin.impl;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.common.NpcCombatParameters;
import top.ralmelor.common.NpcCombatRuntime;
import top.ralmelor.common.NpcPatchReloadListener;
import top.ralmelor.mixin.IAttachmentEntityPatchProvider;

import yesman.epicfight.registry.entries.EpicFightAttachmentTypes;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

@Mixin(value = DataDisplay.class, remap = false)
public class MixinDataDisplay implements IDataDisplay {
    /**
     * The model is saved as its id string; an empty or missing string means no model.
     */
    @Unique
    private static final String CNPCEF_MODEL_KEY = "cnpcefEFModel";

    /**
     * Id of the Epic Fight NPC config this NPC uses, or null for none.
     */
    @Unique
    private ResourceLocation cnpcef$efModel;
    @Unique
    private float cnpcef$animSpeed = NpcCombatParameters.DEFAULT_SPEED;

    @Override
    public ResourceLocation cnpcef$getEFModel() {
        return cnpcef$efModel;
    }

    /**
     * A different model rebuilds the patch at once for an NPC in a level; an NPC still being
     * loaded gets its patch when it joins one.
     */
    @Override
    public void cnpcef$setEFModel(ResourceLocation model) {
        if (Objects.equals(cnpcef$efModel, model)) return;
        cnpcef$efModel = model;
        EntityNPCInterface npc = ((DataDisplay) (Object) this).npc;
        if (npc != null && npc.isAddedToLevel() && !npc.isRemoved()) cnpcef$rebuildCombatPatch();
    }

    @Override
    public boolean cnpcef$hasEFModel() {
        return cnpcef$efModel != null;
    }

    @Override
    public float cnpcef$getAnimSpeed() {
        return cnpcef$animSpeed;
    }

    @Override
    public void cnpcef$setAnimSpeed(float speed) {
        // Every write, including the one from load, goes through sanitizeSpeed.
        cnpcef$animSpeed = NpcCombatParameters.sanitizeSpeed(speed);
    }

    /**
     * Ready once the NPC holds a patch of a kind the runtime supports; a model whose config is
     * not loaded gives no patch, so it is configured but not ready.
     */
    @Override
    public boolean cnpcef$isCombatReady() {
        EntityNPCInterface npc = ((DataDisplay) (Object) this).npc;
        return npc != null && NpcCombatRuntime.supported(NpcCombatRuntime.rawPatch(npc));
    }

    /**
     * Builds a patch from the current model (none without one), constructs it, puts it in the
     * NPC's patch attachment in place of the old one, and lets it join as Epic Fight does when an
     * entity joins a level (on the server a mob patch sets up its combat AI there, which stays
     * gated while blockAI holds). The old patch's combat goals are dropped first.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void cnpcef$rebuildCombatPatch() {
        EntityNPCInterface npc = ((DataDisplay) (Object) this).npc;
        NpcCombatRuntime.removeCombatGoals(npc);
        EntityPatch<?> patch = NpcPatchReloadListener.providerFor(npc).get(npc);
        if (patch == null && !npc.hasData(EpicFightAttachmentTypes.ENTITY_PATCH)) return;
        if (patch != null) ((EntityPatch) patch).onConstructed(npc);
        ((IAttachmentEntityPatchProvider) npc.getData(EpicFightAttachmentTypes.ENTITY_PATCH)).cnpcef$setEntityPatch(patch);
        if (patch != null) ((EntityPatch) patch).onJoinWorld(npc);
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void cnpcef$load(CompoundTag nbt, CallbackInfo ci) {
        // Speed first, so a rebuild caused by a new model already sees the loaded speed.
        cnpcef$setAnimSpeed(NpcCombatParameters.read(nbt, NpcCombatParameters.SPEED_KEY, NpcCombatParameters.DEFAULT_SPEED));
        String model = nbt.getString(CNPCEF_MODEL_KEY);
        cnpcef$setEFModel(model.isEmpty() ? null : ResourceLocation.tryParse(model));
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void cnpcef$save(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
        cir.getReturnValue().putString(CNPCEF_MODEL_KEY, cnpcef$efModel == null ? "" : cnpcef$efModel.toString());
        cir.getReturnValue().putFloat(NpcCombatParameters.SPEED_KEY, cnpcef$animSpeed);
    }
}
