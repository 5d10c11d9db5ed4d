// Stand-in for Epic Fight's ModelPreviewer: a widget showing a mesh posed by an animator (figure drawing is a no-op).
package yesman.epicfight.client.gui.datapack.widgets;

import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.Vec4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ModelPreviewer extends AbstractWidget implements ResizableComponent {
    private final ClientAnimator animator;
    private Vec4f backgroundClearColor = new Vec4f(0, 0, 0, 1);

    public ModelPreviewer(int x, int width, int y, int height, HorizontalSizing horizontalSizing, VerticalSizing verticalSizing,
                          AssetAccessor<? extends Armature> armature, AssetAccessor<? extends SkinnedMesh> mesh) {
        super(x, y, width, height, Component.empty());
        this.animator = (ClientAnimator) new FakeEntityPatch(armature.get()).getAnimator();
    }

    /** The animator posing the figure; its base layer's player is what the preview plays and seeks. */
    public ClientAnimator getAnimator() {
        return animator;
    }

    public void setFigureTexture(ResourceLocation texture) {
    }

    public void setItemToRender(Item item) {
    }

    public void setBackgroundClearColor(Vec4f color) {
        backgroundClearColor = color;
    }

    /** Zoom is the camera distance (negative), rotations in degrees, moves in blocks. */
    public void setCameraTransform(double zoom, float xRot, float yRot, float xMove, float yMove) {
    }

    /** Releases the preview's resources (nothing is held without GL). */
    public void onDestroy() {
    }

    /** Paints the background; the figure itself is 3D drawing. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Vec4f c = backgroundClearColor;
        int argb = (int) (c.w * 255) << 24 | (int) (c.x * 255) << 16 | (int) (c.y * 255) << 8 | (int) (c.z * 255);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, argb);
    }

    /** Draws the posed figure: 3D drawing, which a real client does. */
    protected void renderFigure(GuiGraphics graphics, Tesselator tesselator) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    /** The patch the previewer poses: no entity, the given armature, a client animator. */
    public static class FakeEntityPatch extends LivingEntityPatch<LivingEntity> {
        public FakeEntityPatch(Armature armature) {
            this.armature = armature;
            Animator animator = new ClientAnimator(this);
            initAnimator(animator);
            animator.postInit();
        }
    }
}
