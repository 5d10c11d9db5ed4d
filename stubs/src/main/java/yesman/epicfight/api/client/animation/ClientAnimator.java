// Stand-in for Epic Fight's ClientAnimator: a base layer with composite layers, following living motions.
package yesman.epicfight.api.client.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    public final Layer.BaseLayer baseLayer = new Layer.BaseLayer();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> compositeLivingAnimations = new HashMap<>();
    private LivingMotion currentMotion = LivingMotions.IDLE;
    private LivingMotion currentCompositeMotion = LivingMotions.NONE;

    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    public LivingMotion currentMotion() {
        return currentMotion;
    }

    public LivingMotion currentCompositeMotion() {
        return currentCompositeMotion;
    }

    public Layer getCompositeLayer(Layer.Priority priority) {
        return baseLayer.compositeLayers.get(priority);
    }

    public AssetAccessor<? extends StaticAnimation> getCompositeLivingMotion(LivingMotion motion) {
        return compositeLivingAnimations.get(motion);
    }

    /** The base layer, then each composite layer by priority. */
    public void iterAllLayers(Consumer<Layer> task) {
        task.accept(baseLayer);
        baseLayer.compositeLayers.values().forEach(task);
    }

    /** Base-layer animations go to the base layer (which takes their priority); others to their composite layer. */
    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> nextAnimation, float transitionTimeModifier) {
        StaticAnimation animation = nextAnimation.get();
        if (animation.getLayerType() == Layer.LayerType.BASE_LAYER) {
            // The transition time only reaches Layer.playAnimation, which ignores it in this stub,
            // so the new animation simply replaces the old one on the next update; Epic Fight
            // itself blends from the current pose into the next animation over that time.
            baseLayer.playAnimation(nextAnimation, entitypatch, transitionTimeModifier);
            baseLayer.baseLayerPriority = animation.getPriority();
        } else {
            getCompositeLayer(animation.getPriority()).playAnimation(nextAnimation, entitypatch, transitionTimeModifier);
        }
    }

    @Override
    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> nextAnimation) {
        baseLayer.playAnimationInstantly(nextAnimation, entitypatch);
        baseLayer.baseLayerPriority = nextAnimation.get().getPriority();
    }

    /**
     * Follows the patch's living motions: a new motion plays its animation once the base layer is
     * free (looping, ended or empty), then every layer ticks.
     */
    @Override
    public void tick() {
        if (hardPause) return;
        AnimationPlayer base = baseLayer.animationPlayer;
        boolean free = baseLayer.getNextAnimation() == null && (base.isEnd() || base.isEmpty() || base.getAnimation().get().isRepeat());
        // An ended action gives way to the current motion again; an ended death holds its pose.
        boolean changed = entitypatch.currentLivingMotion != currentMotion || (base.isEnd() && currentMotion != LivingMotions.DEATH);
        if (free && changed) {
            currentMotion = entitypatch.currentLivingMotion;
            AssetAccessor<? extends StaticAnimation> animation = getLivingAnimation(currentMotion, getLivingAnimation(LivingMotions.IDLE, null));
            if (animation != null) playAnimation(animation, 0.1F);
        }
        if (entitypatch.currentCompositeMotion != currentCompositeMotion) {
            currentCompositeMotion = entitypatch.currentCompositeMotion;
            AssetAccessor<? extends StaticAnimation> animation = getCompositeLivingMotion(currentCompositeMotion);
            if (animation != null) playAnimation(animation, 0.1F);
        }
        iterAllLayers(layer -> layer.update(entitypatch));
    }

    @Override
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        for (Layer layer : baseLayer.compositeLayers.values()) {
            if (animation != null && !layer.isDisabled() && layer.animationPlayer.getAnimation() == animation) return layer.animationPlayer;
        }
        return baseLayer.animationPlayer;
    }

    /** The base pose with each active composite layer's joints on top. */
    @Override
    public Pose getPose(float partialTicks) {
        Pose pose = baseLayer.animationPlayer.getCurrentPose(entitypatch, partialTicks);
        for (Layer layer : baseLayer.compositeLayers.values()) {
            if (!layer.isDisabled()) pose = Pose.overlay(pose, layer.animationPlayer.getCurrentPose(entitypatch, partialTicks));
        }
        return pose;
    }

    @Override
    public EntityState getEntityState() {
        return stateOf(baseLayer.animationPlayer, entitypatch);
    }
}
