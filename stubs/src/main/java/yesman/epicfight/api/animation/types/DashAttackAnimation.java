// Stand-in for Epic Fight's DashAttackAnimation: a dash attack: moves toward the target while attacking.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationClip;

public class DashAttackAnimation extends AttackAnimation {
    public DashAttackAnimation(float totalTime, AnimationClip clip, Phase... phases) {
        super(totalTime, clip, phases);
    }
}
