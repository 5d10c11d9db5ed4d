/*
 * Draws an Epic Fight model preview inside a workbench GUI, layering extra parts over the base
 * previewer's figure: held items, an optional target mesh in its rest pose, attack colliders, a
 * skeleton and weapon trails. Camera values are mirrored in local fields so that drags and scrolls
 * can change them step by step and camera() can export them as JSON. Until setEquipment has been
 * called, item is null, so no items are drawn and no item-based colliders or trail overrides are
 * used. Any RuntimeException thrown while drawing is stored in renderFailure instead of being
 * thrown, and the render state is restored afterwards.
 */
package top.ralmelor.client.workbench;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.opengl.GL11;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec4f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.gui.datapack.widgets.ModelPreviewer;
import yesman.epicfight.client.gui.datapack.widgets.ResizableComponent;
import yesman.epicfight.client.renderer.EpicFightShaders;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

final class PreviewModel extends ModelPreviewer {
    /**
     * Zoom is kept negative; scrolling clamps it to the range -20 to -0.5, and panning speed is
     * scaled by its magnitude.
     */
    static final double DEFAULT_ZOOM = -4.5;
    /**
     * Read by renderFigure on every frame; the skeleton is the only overlay that starts switched
     * off.
     */
    boolean skeleton, trails = true, colliders = true;
    /**
     * The sample time selects the attack phase whose colliders are drawn, and it ends the
     * 0.25-long window in which trails are drawn.
     */
    StaticAnimation sampleAnimation; float sampleTime;
    /**
     * The target is drawn only when both the mesh and the armature are set, shifted by
     * targetDistance along x.
     */
    AssetAccessor<? extends SkinnedMesh> targetMesh; Armature targetArmature; double targetDistance = 2;
    /**
     * Holds the last exception caught while rendering; nothing in this class clears it.
     */
    RuntimeException renderFailure;
    private ItemPreviewPatch item;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    boolean showWeapon = true;
    private double cameraZoom = DEFAULT_ZOOM; private float cameraPitch, cameraYaw = 180, cameraX, cameraY;

    /**
     * The base constructor takes its arguments in the order x, width, y, height, not x, y, width,
     * height.
     */
    PreviewModel(int x, int y, int width, int height, AssetAccessor<? extends Armature> armature, AssetAccessor<? extends SkinnedMesh> mesh) {
        super(x, width, y, height, ResizableComponent.HorizontalSizing.LEFT_WIDTH, ResizableComponent.VerticalSizing.TOP_HEIGHT, armature, mesh);
    }
    /**
     * Copies both stacks so that later changes to the caller's stacks do not reach the preview,
     * and builds a new patch bound to the animator's current armature.
     */
    void setEquipment(LivingEntity owner, ItemStack main, ItemStack off) {
        this.mainHand = main.copy(); this.offHand = off.copy(); this.item = new ItemPreviewPatch(owner); setItemToRender(null);
    }
    /**
     * A fake entity patch that shares the previewer's animator and armature, and answers every
     * held-item query from PreviewModel's two stacks.
     */
    private final class ItemPreviewPatch extends FakeEntityPatch {
        ItemPreviewPatch(LivingEntity owner) {
            super(PreviewModel.this.getAnimator().getEntityPatch().getArmature());
            this.original = owner;
            this.armature = PreviewModel.this.getAnimator().getEntityPatch().getArmature();
            this.initAnimator(PreviewModel.this.getAnimator());
            // Each hand is attached to its tool joint only when the armature has that joint, so an
            // armature without these joints gets no hand parents.
            if (this.armature.hasJoint("Tool_R")) setParentJointOfHand(InteractionHand.MAIN_HAND, this.armature.searchJointByName("Tool_R"));
            if (this.armature.hasJoint("Tool_L")) setParentJointOfHand(InteractionHand.OFF_HAND, this.armature.searchJointByName("Tool_L"));
        }
        public ItemStack getAdvancedHoldingItemStack(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? PreviewModel.this.mainHand : PreviewModel.this.offHand; }
        /**
         * Both capability lookups resolve through the stack, so the plain and the advanced queries
         * always agree.
         */
        public CapabilityItem getHoldingItemCapability(InteractionHand hand) { return EpicFightCapabilities.getItemStackCapability(getAdvancedHoldingItemStack(hand)); }
        public CapabilityItem getAdvancedHoldingItemCapability(InteractionHand hand) { return getHoldingItemCapability(hand); }
    }
    /**
     * Keeps the local copies in step with the base class so that the incremental drag and scroll
     * updates start from the current values.
     */
    @Override public void setCameraTransform(double zoom, float pitch, float yaw, float x, float y) {
        cameraZoom=zoom; cameraPitch=pitch; cameraYaw=yaw; cameraX=x; cameraY=y; super.setCameraTransform(zoom,pitch,yaw,x,y);
    }
    JsonObject camera() { JsonObject o=new JsonObject(); o.addProperty("zoom",cameraZoom); o.addProperty("pitch",cameraPitch); o.addProperty("yaw",cameraYaw); o.addProperty("x",cameraX); o.addProperty("y",cameraY); return o; }
    // Middle button is reserved for panning, so it is only consumed here
    @Override public boolean mouseClicked(double x,double y,int button) { return button==2 ? isMouseOver(x,y) : super.mouseClicked(x,y,button); }
    public boolean mouseDragged(double x,double y,int button,double dx,double dy) {
        // Left drag tilts and turns the camera at 2.5 per pixel; pitch is clamped to -30..45 and
        // yaw is not. For example, pitch 40 with dy=4 gives 50, which is clamped to 45.
        if (button==0) { cameraPitch=(float)Math.max(-30,Math.min(45,cameraPitch+dy*2.5)); cameraYaw+=(float)(dx*2.5); }
        else if (button==2) { cameraX+=(float)(dx*.015*-cameraZoom); cameraY-=(float)(dy*.015*-cameraZoom); }
        else return false;
        setCameraTransform(cameraZoom,cameraPitch,cameraYaw,cameraX,cameraY); return true;
    }
    /**
     * Each scroll step moves zoom by 0.5 and is clamped: -0.8 plus one step gives -0.3, which
     * becomes -0.5.
     */
    public boolean mouseScrolled(double x,double y,double horizontal,double amount) { if(!isMouseOver(x,y))return false; setCameraTransform(Math.max(-20,Math.min(-.5,cameraZoom+amount*.5)),cameraPitch,cameraYaw,cameraX,cameraY); return true; }
    @Override protected void renderFigure(GuiGraphics g, Tesselator t) {
        // The top pose entry and the depth-test state are saved so the finally block can unwind
        // every push and put depth testing back as it was.
        var pose=g.pose().last(); boolean depth=GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        try {
        var arm=getAnimator().getEntityPatch().getArmature();
        // The root's bound transform in the current pose is compared with its transform in the
        // rest pose; only the x and z translations are used.
        var posedRoot=arm.getBoundTransformFor(getAnimator().getPose(0),arm.rootJoint);
        var restRoot=arm.getBoundTransformFor(new Pose(),arm.rootJoint);
        // Cancel the root's horizontal drift so the figure stays centred
        g.pose().pushPose(); g.pose().translate(restRoot.m30-posedRoot.m30,0,restRoot.m32-posedRoot.m32);
        // The base figure is drawn first, and depth testing is turned on so that the items are
        // hidden correctly behind the body.
        super.renderFigure(g,t); RenderSystem.enableDepthTest();
        if (showWeapon && item != null) {
            // Items are placed using the armature's transforms for the animator's current pose.
            var buffers=Minecraft.getInstance().renderBuffers().bufferSource(); var itemArm=item.getArmature(); var itemPose=itemArm.getPoseAsTransformMatrix(getAnimator().getPose(0),false);
            for (InteractionHand hand : InteractionHand.values()) {
                // A hand's item is drawn only if it is not empty and its tool joint exists; the
                // off-hand item also needs isOffhandItemValid.
                ItemStack stack=item.getAdvancedHoldingItemStack(hand); if(!stack.isEmpty() && itemArm.hasJoint(hand==InteractionHand.MAIN_HAND?"Tool_R":"Tool_L") && (hand!=InteractionHand.OFF_HAND || item.isOffhandItemValid()))
                    RenderEngine.getInstance().getItemRenderer(stack).renderItemInHand(stack,item,hand,itemPose,buffers,g.pose(),0xF000F0,0);
            }
            // Flushes the item batch before the tesselator is reused for the target and the
            // overlays.
            buffers.endBatch();
        }
        if (targetMesh!=null && targetArmature!=null) {
            g.pose().pushPose(); g.pose().translate(targetDistance,0,0); targetMesh.get().initialize();
            RenderSystem.setShader(EpicFightShaders::getPositionColorNormalShader);
            var buffer=t.begin(VertexFormat.Mode.TRIANGLES,DefaultVertexFormat.POSITION_COLOR_NORMAL);
            // The target is drawn in the rest pose with a fixed blue-grey tint.
            targetMesh.get().drawPosed(g.pose(),buffer,Mesh.DrawingFunction.POSITION_COLOR_NORMAL,-1,.45F,.52F,.55F,1,-1,targetArmature,targetArmature.getPoseAsTransformMatrix(new Pose(),false));
            BufferUploader.drawWithShader(buffer.buildOrThrow()); g.pose().popPose();
        }
        var mainArmature=getAnimator().getEntityPatch().getArmature(); var currentPose=getAnimator().getPose(0);
        // Only attack animations have phases with colliders; any other animation draws none.
        if (colliders && sampleAnimation instanceof AttackAnimation attack) {
            AttackAnimation.Phase phase=attack.getPhaseByTime(sampleTime);
            for (AttackAnimation.JointColliderPair entry : phase.getColliders()) {
                // A pair with no collider of its own falls back to the held item's collider for
                // the phase's hand, and is skipped while no equipment is set.
                Collider collider=entry.getSecond()==null?(item==null?null:item.getColliderMatching(phase.getHand())):entry.getSecond(); if(collider==null) continue;
                RenderType type=collider.getRenderType(); BufferBuilder buffer=t.begin(type.mode(),type.format());
                RenderSystem.setShader(GameRenderer::getRendertypeLinesShader);
                // A collider is drawn red while sampleTime lies between the phase's preDelay and
                // contact, both inclusive, and white otherwise.
                collider.drawInternal(g.pose(),buffer,mainArmature,entry.getFirst(),currentPose,currentPose,0,sampleTime>=phase.preDelay&&sampleTime<=phase.contact?0xFFFF0000:0xFFFFFFFF);
                // build returns null when nothing was written; the thick lines and disabled
                // culling apply only to this draw and are restored at once.
                MeshData data=buffer.build(); if(data!=null){RenderSystem.lineWidth(3);RenderSystem.disableCull();BufferUploader.drawWithShader(data);RenderSystem.lineWidth(1);RenderSystem.enableCull();}
            }
        }
        if (skeleton || trails) {
        // Depth testing is off so that bones and trails show through the mesh.
        RenderSystem.disableDepthTest(); RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer=t.begin(VertexFormat.Mode.DEBUG_LINES,DefaultVertexFormat.POSITION_COLOR);
        // Each parent–child joint pair becomes one line segment between the two joints' positions.
        if (skeleton) for (var joint : mainArmature.rootJoint.getAllJoints()) for (var sub : joint.getSubJoints()) {
            var a=mainArmature.getBoundTransformFor(currentPose,joint); var b=mainArmature.getBoundTransformFor(currentPose,sub);
            vertex(buffer,g,a.m30,a.m31,a.m32,200,143,254); vertex(buffer,g,b.m30,b.m31,b.m32,200,143,254);
        }
        if (trails && sampleAnimation!=null) {
            sampleAnimation.getProperty(ClientAnimationProperties.TRAIL_EFFECT).ifPresent(list -> {
                for (TrailInfo raw : list) {
                    // A per-item trail definition for the hand, once equipment is set, overrides
                    // fields of the animation's own entry.
                    TrailInfo info=raw.hand()!=null&&item!=null&&RenderEngine.getInstance().getItemRenderer(item.getAdvancedHoldingItemStack(raw.hand())).trailInfo()!=null ? RenderEngine.getInstance().getItemRenderer(item.getAdvancedHoldingItemStack(raw.hand())).trailInfo().overwrite(raw) : raw;
                    // Entries with a missing or unknown joint, no end offset, or times that are
                    // not finite are skipped instead of failing.
                    if(info.joint()==null || !mainArmature.hasJoint(info.joint()) || info.end()==null || !Float.isFinite(info.startTime()) || !Float.isFinite(info.endTime())) continue;
                    // The trail window is clipped to the entry's time span. For example, with
                    // sampleTime 1.0, start 0.9 and end 2, min is max(0.9, 0.75) = 0.9, max is
                    // 1.0, and drawing goes ahead.
                    float min=Math.max(info.startTime(),sampleTime-.25F), max=Math.min(info.endTime(),sampleTime); if(max<=min) continue;
                    Joint joint=mainArmature.searchJointByName(info.joint()); var local=info.end();
                    for (int i=0;i<16;i++) for (int side=0;side<2;side++) {
                        // The two sides give consecutive sample times, so each pair of DEBUG_LINES
                        // vertices forms one of 16 segments of a polyline. The end offset is moved
                        // through the joint's transform in the animation's raw pose at that time.
                        float time=min+(max-min)*(i+side)/16F; var world=OpenMatrix4f.transform(mainArmature.getBoundTransformFor(sampleAnimation.getRawPose(time),joint),new Vec4f((float)local.x,(float)local.y,(float)local.z,1),null);
                        vertex(buffer,g,world.x,world.y,world.z,245,216,255);
                    }
                }
            });
        }
        // Skeleton and trail lines share one buffer and one draw call.
        MeshData lines=buffer.build(); if(lines!=null) BufferUploader.drawWithShader(lines);
        }
        } catch (RuntimeException ex) { renderFailure=ex; t.clear(); }
        finally { while(g.pose().last()!=pose) g.pose().popPose(); if(depth)RenderSystem.enableDepthTest();else RenderSystem.disableDepthTest(); RenderSystem.lineWidth(1); RenderSystem.enableCull(); }
    }
    /**
     * Vertices go through the current top pose matrix and are always fully opaque.
     */
    private static void vertex(BufferBuilder buffer,GuiGraphics g,float x,float y,float z,int red,int green,int blue){buffer.addVertex(g.pose().last().pose(),x,y,z).setColor(red,green,blue,255);} 
}
