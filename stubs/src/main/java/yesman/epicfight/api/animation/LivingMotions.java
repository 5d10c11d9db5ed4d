// Stand-in for Epic Fight's LivingMotions: the built-in living motions.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
    ALL, NONE, IDLE, WALK, CHASE, MOUNT, BLOCK, DEATH
}
