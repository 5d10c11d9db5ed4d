// Stand-in for Epic Fight's Animator: drives a patch's animations and living motions.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    protected final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();
    protected boolean hardPause;

    protected Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    /** Runs once the patch is set up: starts the idle animation. */
    public void postInit() {
        AssetAccessor<? extends StaticAnimation> idle = getLivingAnimation(LivingMotions.IDLE, null);
        if (idle != null) playAnimationInstantly(idle);
    }

    /** Queues the animation; it starts on the next tick. */
    public abstract void playAnimation(AssetAccessor<? extends StaticAnimation> nextAnimation, float transitionTimeModifier);

    /** Starts the animation now. */
    public abstract void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> nextAnimation);

    public abstract void tick();

    /** The player of the animation (the main one for null). */
    public abstract AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation);

    public abstract Pose getPose(float partialTicks);

    public abstract EntityState getEntityState();

    /** A hard-paused animator neither ticks nor changes motions. */
    public void setHardPause(boolean hardPause) {
        this.hardPause = hardPause;
    }

    public boolean isHardPaused() {
        return hardPause;
    }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    public void resetLivingAnimations() {
        livingAnimations.clear();
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    public LivingEntityPatch<?> getEntityPatch() {
        return entitypatch;
    }

    protected static EntityState stateOf(AnimationPlayer player, LivingEntityPatch<?> entitypatch) {
        return player.isEnd() ? EntityState.DEFAULT_STATE : player.getAnimation().get().getState(entitypatch, player.getElapsedTime());
    }
}
