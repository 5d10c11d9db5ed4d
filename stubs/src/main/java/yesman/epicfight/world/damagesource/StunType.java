// Stand-in for Epic Fight's StunType: how a hit staggers its target.
package yesman.epicfight.world.damagesource;

public enum StunType {
    NONE, SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE, FALL
}
