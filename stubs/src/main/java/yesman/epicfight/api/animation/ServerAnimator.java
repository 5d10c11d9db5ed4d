// Stand-in for Epic Fight's ServerAnimator: the server's single-player animator (queue, then play on tick).
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ServerAnimator extends Animator {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
    protected AssetAccessor<? extends DynamicAnimation> nextAnimation;

    public ServerAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> nextAnimation, float transitionTimeModifier) {
        this.nextAnimation = nextAnimation;
    }

    /** Leaves a queued animation in place; it still starts on the next tick. */
    @Override
    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> nextAnimation) {
        animationPlayer.setPlayAnimation(nextAnimation);
    }

    @Override
    public void tick() {
        if (hardPause) return;
        if (nextAnimation != null) {
            animationPlayer.setPlayAnimation(nextAnimation);
            nextAnimation = null;
        }
        animationPlayer.tick(entitypatch);
    }

    @Override
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        return animationPlayer;
    }

    @Override
    public Pose getPose(float partialTicks) {
        return animationPlayer.getCurrentPose(entitypatch, partialTicks);
    }

    @Override
    public EntityState getEntityState() {
        return stateOf(animationPlayer, entitypatch);
    }
}
