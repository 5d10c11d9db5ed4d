/*
 * Checks Epic Fight render fixes for CNPC NPCs: which layer list the armature render draws, how
 * the armour layer reads NPC slots, that weapon living motions come from the server, that a NaN
 * time gives an empty pose, and that an owned NPC's hidden patch still tracks armour. draw renders
 * one entity and returns the layers that ran, in order. Layers made by layer record themselves in
 * the shared DRAWN list, so two draws must never overlap.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.TestHost.*;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import noppes.npcs.client.renderer.RenderCustomNpc;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

import top.ralmelor.api.ControlResult;
import top.ralmelor.api.NpcCombatApi;
import top.ralmelor.common.NpcCombatRuntime;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@SuppressWarnings({"rawtypes", "unchecked"})
class RenderFixesTest {
    private static final EntityModel<EntityCustomNpc> MODEL = new EntityModel<>() { };
    // Filled by layers from layer() as they render; draw clears it first and returns a copy.
    private static final List<Object> DRAWN = new ArrayList<>();

    @Test
    void layerPassFollowsNpcDisplay() {
        EntityCustomNpc server = spawn("example:swordsman", 540), npc = client(server);
        RenderLayer own = layer(), npcLayer = layer(), borrowedLayer = layer();
        // The instance initializer puts own into the renderer's regular layer list, while npcLayer
        // and borrowedLayer go into the NPC layer lists.
        RenderCustomNpc renderer = new RenderCustomNpc(null, MODEL) { { layers.add(own); } }, borrowed = new RenderCustomNpc(null, MODEL);
        renderer.npclayers.add(npcLayer);
        borrowed.npclayers.add(borrowedLayer);
        // For an NPC only the NPC layers are drawn, while the client player gets the regular
        // layer.
        assertEquals(List.of(npcLayer), draw(npc, renderer));
        assertEquals(List.of(own), draw(Minecraft.getInstance().player, renderer));
        // With another RenderCustomNpc set as render entity, that renderer's NPC layers are drawn
        // instead.
        renderer.setRenderEntity(borrowed);
        assertEquals(List.of(borrowedLayer), draw(npc, renderer));
        // With a plain living-entity renderer set, the pass falls back to the renderer's own
        // regular layer.
        renderer.setRenderEntity(new LivingEntityRenderer(null, MODEL, 0) {
            public ResourceLocation getTextureLocation(Entity entity) { return null; }
        });
        assertEquals(List.of(own), draw(npc, renderer));
        // With showLayers off and no render entity, no layer runs, yet the render call still
        // succeeds.
        npc.display.showLayers = false;
        renderer.setRenderEntity(null);
        assertEquals(List.of(), draw(npc, renderer));
        server.discard();
    }

    @Test
    void armourLayerReadsNpcSlotsFeetToHead() {
        EntityCustomNpc npc = new EntityCustomNpc(SERVER.overworld()) {
            // Reports no armour slots, so the layer has to find the items through the individual
            // equipment slots.
            public Iterable<ItemStack> getArmorSlots() { return List.of(); }
        };
        // The items are not armour, so only the slot they sit in decides what is returned.
        ItemStack boots = new ItemStack(Items.SHIELD), helmet = new ItemStack(Items.IRON_SWORD);
        npc.setItemSlot(EquipmentSlot.FEET, boots);
        npc.setItemSlot(EquipmentSlot.HEAD, helmet);
        assertSame(boots, WearableItemLayer.getArmorModel(npc, EquipmentSlot.FEET));
        assertSame(helmet, WearableItemLayer.getArmorModel(npc, EquipmentSlot.HEAD));
    }

    @Test
    void onlyTheServerBroadcastsNpcWeaponMotionsAndNanTimeGivesRestPose() {
        EntityCustomNpc npc = spawn("example:swordsman", 550);
        HumanoidMobPatch<?> copy = EpicFightCapabilities.getEntityPatch(client(npc), HumanoidMobPatch.class);
        // Updating motions from the held item must not throw on the client copy.
        assertDoesNotThrow(copy::modifyLivingMotionByCurrentItem);
        // A client-side change to the idle motion is overwritten once the server, after the sword
        // is equipped, sends its own motions.
        copy.getAnimator().addLivingAnimation(LivingMotions.IDLE, Animations.SWORD_AUTO1);
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        tick(1);
        assertEquals(Animations.BIPED_IDLE, copy.getAnimator().getLivingAnimation(LivingMotions.IDLE, null));
        ServerAnimator animator = (ServerAnimator) EpicFightCapabilities.getEntityPatch(npc, LivingEntityPatch.class).getAnimator();
        animator.playAnimationInstantly(Animations.SWORD_AUTO1);
        // At 0.2 into the attack the pose has joint data; with NaN elapsed time the pose is empty,
        // the rest pose.
        animator.animationPlayer.setElapsedTime(0.2F);
        assertFalse(animator.getPose(0).getJointTransformData().isEmpty());
        animator.animationPlayer.setElapsedTime(Float.NaN);
        assertTrue(animator.getPose(0).getJointTransformData().isEmpty());
        npc.discard();
    }

    @Test
    void ownedNpcStillTracksItsArmour() {
        EntityCustomNpc npc = spawn("example:swordsman", 560);
        tick(1);
        ResourceLocation owner = ResourceLocation.fromNamespaceAndPath("test", "render");
        assertEquals(ControlResult.APPLIED, NpcCombatApi.acquireExternalControl(npc, owner));
        try {
            assertNull(EpicFightCapabilities.getEntityPatch(npc, LivingEntityPatch.class));
            // Equipped while the NPC is owned; after one tick the hidden patch still counts one
            // armour piece.
            npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.SHIELD));
            tick(1);
            assertEquals(1, ((LivingEntityPatch<?>) NpcCombatRuntime.rawPatch(npc)).getArmorPieces());
        } finally {
            NpcCombatApi.releaseExternalControl(npc, owner);
            npc.discard();
        }
    }

    private static List<Object> draw(LivingEntity entity, RenderCustomNpc renderer) {
        DRAWN.clear();
        // The render call must report true in every case, including the one that draws no layer.
        assertTrue(RenderEngine.getInstance().renderEntityArmatureModel(entity, renderer, new MultiBufferSource.BufferSource(), new PoseStack(), 0, 0));
        return List.copyOf(DRAWN);
    }

    private static RenderLayer layer() {
        return new RenderLayer() {
            public void render(PoseStack pose, MultiBufferSource buffer, int light, Entity entity,
                               float a, float b, float c, float d, float e, float f) { DRAWN.add(this); }
        };
    }
}
