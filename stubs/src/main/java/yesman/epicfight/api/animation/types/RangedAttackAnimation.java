// Stand-in for Epic Fight's RangedAttackAnimation: a mob's shooting action.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationClip;

public class RangedAttackAnimation extends AttackAnimation {
    public RangedAttackAnimation(float totalTime, AnimationClip clip, Phase... phases) {
        super(totalTime, clip, phases);
    }
}
