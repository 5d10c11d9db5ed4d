// Stand-in for Epic Fight's AnimationPlayer: plays one animation and keeps its elapsed time.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> play = Animations.EMPTY_ANIMATION;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean isEnd;

    /** One game tick (0.05 s) at the animation's play speed; looping animations wrap, others stop at the end. */
    public void tick(LivingEntityPatch<?> entitypatch) {
        DynamicAnimation animation = play.get();
        prevElapsedTime = elapsedTime;
        elapsedTime += 0.05F * animation.getPlaySpeed(entitypatch, animation);
        if (elapsedTime >= animation.getTotalTime()) {
            if (animation.isRepeat()) {
                elapsedTime = animation.getTotalTime() > 0 ? elapsedTime % animation.getTotalTime() : 0;
                prevElapsedTime = 0;
            } else {
                elapsedTime = animation.getTotalTime();
                isEnd = true;
            }
        }
        animation.tick(entitypatch, prevElapsedTime, elapsedTime);
    }

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        play = animation == null ? Animations.EMPTY_ANIMATION : animation;
        elapsedTime = 0;
        prevElapsedTime = 0;
        isEnd = false;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return play;
    }

    /**
     * In this stub it gives the same handle as getAnimation, unlike Epic Fight, where it asks the
     * playing animation for its real animation.
     */
    public AssetAccessor<? extends DynamicAnimation> getRealAnimation() {
        return play;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(float time) {
        prevElapsedTime = time;
        elapsedTime = time;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isEmpty() {
        return play == Animations.EMPTY_ANIMATION;
    }

    public Pose getCurrentPose(LivingEntityPatch<?> entitypatch, float partialTicks) {
        return play.get().getPoseByTime(entitypatch, prevElapsedTime + (elapsedTime - prevElapsedTime) * partialTicks, partialTicks);
    }
}
