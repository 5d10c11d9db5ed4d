// Stand-in for Epic Fight's EntityState: what an entity may do while an animation plays.
package yesman.epicfight.api.animation.types;

public class EntityState {
    public static final EntityState DEFAULT_STATE = new EntityState(false, false);
    /** Inside an action: no new action or movement. */
    public static final EntityState ACTION = new EntityState(true, false);
    /** Inside an attack phase's hit window. */
    public static final EntityState ATTACKING = new EntityState(true, true);

    private final boolean inaction;
    private final boolean attacking;

    public EntityState(boolean inaction, boolean attacking) {
        this.inaction = inaction;
        this.attacking = attacking;
    }

    public boolean inaction() {
        return inaction;
    }

    public boolean attacking() {
        return attacking;
    }

    public boolean movementLocked() {
        return inaction;
    }
}
