// Stand-in for Epic Fight's AnimationProperty: typed keys for animation properties.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.AnimationClip;

public class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public StaticAnimationProperty(String name) {
            super(name);
        }
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        public static final ActionAnimationProperty<Boolean> STOP_MOVEMENT = new ActionAnimationProperty<>("stop_movement");
        public static final ActionAnimationProperty<Boolean> MOVE_VERTICAL = new ActionAnimationProperty<>("move_vertical");
        public static final ActionAnimationProperty<Boolean> IS_DEATH_ANIMATION = new ActionAnimationProperty<>("is_death_animation");
        public static final ActionAnimationProperty<AnimationClip> COORD = new ActionAnimationProperty<>("coord");
        public static final ActionAnimationProperty<MoveCoordFunctions.MoveCoordSetter> COORD_SET_BEGIN = new ActionAnimationProperty<>("coord_set_begin");
        public static final ActionAnimationProperty<MoveCoordFunctions.MoveCoordSetter> COORD_SET_TICK = new ActionAnimationProperty<>("coord_set_tick");
        public static final ActionAnimationProperty<MoveCoordFunctions.MoveCoordGetter> COORD_GET = new ActionAnimationProperty<>("coord_get");
        public static final ActionAnimationProperty<MoveCoordFunctions.DestLocationProvider> DEST_LOCATION_PROVIDER = new ActionAnimationProperty<>("dest_location_provider");
        public static final ActionAnimationProperty<MoveCoordFunctions.YRotProvider> ENTITY_YROT_PROVIDER = new ActionAnimationProperty<>("entity_yrot_provider");

        public ActionAnimationProperty(String name) {
            super(name);
        }
    }

    public static class AttackAnimationProperty<T> extends AnimationProperty<T> {
        public static final AttackAnimationProperty<Boolean> FIXED_MOVE_DISTANCE = new AttackAnimationProperty<>("fixed_move_distance");

        public AttackAnimationProperty(String name) {
            super(name);
        }
    }
}
