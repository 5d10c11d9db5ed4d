// Stand-in for Epic Fight's AirSlashAnimation: an attack that leaves the ground.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationClip;

public class AirSlashAnimation extends AttackAnimation {
    public AirSlashAnimation(float totalTime, AnimationClip clip, Phase... phases) {
        super(totalTime, clip, phases);
    }
}
