// Stand-in for Epic Fight's LivingMotion: a kind of movement that picks a looping animation.
package yesman.epicfight.api.animation;

public interface LivingMotion {
    String name();
}
