// Stand-in for Epic Fight's Layer: one animation track of the client animator.
package yesman.epicfight.api.client.animation;

import java.util.EnumMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Layer {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
    protected AssetAccessor<? extends StaticAnimation> nextAnimation;
    protected boolean disabled = true;

    /** Queues the animation and enables the layer; it starts on the next update. */
    public void playAnimation(AssetAccessor<? extends StaticAnimation> nextAnimation, LivingEntityPatch<?> entitypatch, float transitionTime) {
        this.nextAnimation = nextAnimation;
        disabled = false;
    }

    /** Starts the animation now; a queued animation stays queued. */
    public void playAnimationInstantly(AssetAccessor<? extends DynamicAnimation> nextAnimation, LivingEntityPatch<?> entitypatch) {
        animationPlayer.setPlayAnimation(nextAnimation);
        disabled = false;
    }

    public AssetAccessor<? extends StaticAnimation> getNextAnimation() {
        return nextAnimation;
    }

    /** Starts a queued animation, then ticks the player; a composite layer turns off when its animation ends. */
    public void update(LivingEntityPatch<?> entitypatch) {
        if (disabled) return;
        if (nextAnimation != null) {
            animationPlayer.setPlayAnimation(nextAnimation);
            nextAnimation = null;
        }
        animationPlayer.tick(entitypatch);
        if (animationPlayer.isEnd() && !(this instanceof BaseLayer)) disableLayer();
    }

    public void disableLayer() {
        disabled = true;
        nextAnimation = null;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public enum LayerType {
        BASE_LAYER, COMPOSITE_LAYER
    }

    public enum Priority {
        LOWEST, LOW, MIDDLE, HIGH, HIGHEST
    }

    /** The always-on layer, owning one composite layer per priority. */
    public static class BaseLayer extends Layer {
        protected final Map<Priority, Layer> compositeLayers = new EnumMap<>(Priority.class);
        protected Priority baseLayerPriority = Priority.LOWEST;

        public BaseLayer() {
            disabled = false;
            for (Priority priority : Priority.values()) compositeLayers.put(priority, new Layer());
        }

        @Override
        public void disableLayer() {
            nextAnimation = null;
        }
    }
}
