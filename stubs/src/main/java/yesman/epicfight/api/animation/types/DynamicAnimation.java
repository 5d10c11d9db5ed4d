// Stand-in for Epic Fight's DynamicAnimation: something an animation player can play.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    protected final float totalTime;
    protected final boolean repeat;
    protected final AnimationClip clip;

    protected DynamicAnimation(float totalTime, boolean repeat, AnimationClip clip) {
        this.totalTime = totalTime;
        this.repeat = repeat;
        this.clip = clip;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /** Animation seconds per game second for this entity. */
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return 1.0F;
    }

    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        return clip.getPoseInTime(time);
    }

    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        return EntityState.DEFAULT_STATE;
    }

    /** Called each tick with the elapsed time before and after the step. */
    public void tick(LivingEntityPatch<?> entitypatch, float prevElapsedTime, float elapsedTime) {
    }

    public abstract AssetAccessor<? extends StaticAnimation> getRealAnimation();
}
