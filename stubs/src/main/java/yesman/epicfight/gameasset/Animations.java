// Stand-in for Epic Fight's Animations: the built-in animations (a small biped set with real timings).
package yesman.epicfight.gameasset;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty;
import yesman.epicfight.api.animation.types.AirSlashAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.RangedAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.damagesource.StunType;

public final class Animations {
    /**
     * The keyframes here are built in code by the helpers below, whereas Epic Fight's built-in
     * animations load their keyframes from the mod's animation asset files.
     */
    public static final AnimationAccessor<StaticAnimation> EMPTY_ANIMATION = reg("empty", new StaticAnimation(0.05F, true, new AnimationClip()));
    public static final AnimationAccessor<StaticAnimation> BIPED_IDLE = reg("biped/living/idle", new StaticAnimation(2.0F, true,
            clip(2.0F, "Chest", 0, 0, 0, 0, 1.0F, 0.04F, 0, 0, 2.0F, 0, 0, 0)));
    public static final AnimationAccessor<StaticAnimation> BIPED_WALK = reg("biped/living/walk", new StaticAnimation(1.0F, true,
            swing(1.0F, 0.5F)));
    public static final AnimationAccessor<StaticAnimation> BIPED_RUN = reg("biped/living/run", new StaticAnimation(0.6F, true,
            swing(0.6F, 0.9F)));
    public static final AnimationAccessor<StaticAnimation> BIPED_DEATH = reg("biped/living/death", new StaticAnimation(0.8F, false,
            clip(0.8F, "Root", 0, 0, 0, 0, 0.8F, -1.57F, 0, 0))
            .addProperty(ActionAnimationProperty.IS_DEATH_ANIMATION, true));
    public static final AnimationAccessor<StaticAnimation> BIPED_HIT_SHORT = reg("biped/combat/hit_short", new StaticAnimation(0.4F, false,
            clip(0.4F, "Chest", 0, 0, 0, 0, 0.1F, 0.3F, 0, 0, 0.4F, 0, 0, 0)));
    public static final AnimationAccessor<StaticAnimation> BIPED_GUARD_HIT = reg("biped/skill/guard_sword_hit", new StaticAnimation(0.4F, false,
            clip(0.4F, "Arm_R", 0, -1.2F, 0, 0, 0.1F, -1.0F, 0, 0, 0.4F, -1.2F, 0, 0)).setLayer(Layer.LayerType.COMPOSITE_LAYER, Layer.Priority.HIGH));
    public static final AnimationAccessor<AttackAnimation> SWORD_AUTO1 = reg("biped/combat/sword_auto1", attack(0.7F, 0.2F, 0.35F, 1.0F, StunType.SHORT));
    public static final AnimationAccessor<AttackAnimation> SWORD_AUTO2 = reg("biped/combat/sword_auto2", attack(0.7F, 0.2F, 0.35F, 1.1F, StunType.SHORT));
    public static final AnimationAccessor<AttackAnimation> SWORD_AUTO3 = reg("biped/combat/sword_auto3", attack(0.9F, 0.3F, 0.45F, 1.3F, StunType.LONG));
    public static final AnimationAccessor<DashAttackAnimation> SWORD_DASH = reg("biped/combat/sword_dash", new DashAttackAnimation(0.8F,
            slash(0.8F, 0.25F, 0.4F), phase(0.8F, 0.25F, 0.4F, 1.2F, StunType.LONG)));
    public static final AnimationAccessor<AirSlashAnimation> SWORD_AIR_SLASH = reg("biped/combat/sword_airslash", new AirSlashAnimation(0.8F,
            slash(0.8F, 0.3F, 0.45F), phase(0.8F, 0.3F, 0.45F, 1.2F, StunType.KNOCKDOWN)));
    public static final AnimationAccessor<AttackAnimation> LONGSWORD_AUTO1 = reg("biped/combat/longsword_auto1", attack(0.8F, 0.25F, 0.4F, 1.0F, StunType.SHORT));
    public static final AnimationAccessor<AttackAnimation> LONGSWORD_AUTO2 = reg("biped/combat/longsword_auto2", attack(0.9F, 0.3F, 0.45F, 1.2F, StunType.LONG));
    public static final AnimationAccessor<AttackAnimation> GREATSWORD_AUTO1 = reg("biped/combat/greatsword_auto1", attack(1.2F, 0.45F, 0.65F, 1.5F, StunType.LONG));
    public static final AnimationAccessor<AttackAnimation> SPEAR_AUTO1 = reg("biped/combat/spear_auto1", attack(0.7F, 0.2F, 0.3F, 1.0F, StunType.SHORT));
    public static final AnimationAccessor<AttackAnimation> DAGGER_AUTO1 = reg("biped/combat/dagger_auto1", attack(0.5F, 0.1F, 0.2F, 0.8F, StunType.SHORT));
    public static final AnimationAccessor<RangedAttackAnimation> BIPED_BOW_SHOT = reg("biped/combat/bow_shot", new RangedAttackAnimation(1.0F,
            clip(1.0F, "Arm_L", 0, 0, 0, 0, 0.3F, -1.57F, 0, 0, 1.0F, 0, 0, 0), phase(1.0F, 0.5F, 0.7F, 1.0F, StunType.SHORT)));

    static {
        SWORD_DASH.get().addProperty(ActionAnimationProperty.STOP_MOVEMENT, false);
        SWORD_AIR_SLASH.get().addProperty(ActionAnimationProperty.MOVE_VERTICAL, true);
        LONGSWORD_AUTO2.get().addProperty(AttackAnimationProperty.FIXED_MOVE_DISTANCE, true);
        GREATSWORD_AUTO1.get().setPlaySpeed(0.8F);
        DAGGER_AUTO1.get().setPlaySpeed(1.3F);
    }

    private Animations() {
    }

    /** Loads the class, which registers every animation above. */
    public static void init() {
    }

    private static <A extends StaticAnimation> AnimationAccessor<A> reg(String path, A animation) {
        return AnimationManager.register(ResourceLocation.fromNamespaceAndPath("epicfight", path), animation);
    }

    /** Keyframes of one joint: groups of (time, xRot, yRot, zRot). */
    private static AnimationClip clip(float total, String joint, float... keys) {
        AnimationClip clip = new AnimationClip();
        for (int i = 0; i + 3 < keys.length; i += 4) clip.addKey(joint, keys[i], JointTransform.rotation(keys[i + 1], keys[i + 2], keys[i + 3]));
        return clip;
    }

    /** Legs and arms swinging in opposite phase. */
    private static AnimationClip swing(float total, float amplitude) {
        AnimationClip clip = new AnimationClip();
        for (String[] pair : new String[][] {{"Thigh_R", "Thigh_L"}, {"Arm_L", "Arm_R"}}) {
            for (int i = 0; i <= 2; i++) {
                float sign = i == 1 ? -amplitude : amplitude;
                clip.addKey(pair[0], total * i / 2, JointTransform.rotation(sign, 0, 0));
                clip.addKey(pair[1], total * i / 2, JointTransform.rotation(-sign, 0, 0));
            }
        }
        return clip;
    }

    /** The right arm rises until preDelay, swings down by contact and returns by the end. */
    private static AnimationClip slash(float total, float preDelay, float contact) {
        return clip(total, "Arm_R", 0, 0, 0, 0, preDelay, -2.4F, 0, 0, contact, 0.6F, 0, 0, total, 0, 0, 0);
    }

    private static AttackAnimation.Phase phase(float total, float preDelay, float contact, float damage, StunType stun) {
        return new AttackAnimation.Phase(0, preDelay * 0.5F, preDelay, contact, (contact + total) / 2, total, InteractionHand.MAIN_HAND,
                Armatures.BIPED.get().searchJointByName("Tool_R"), null).damage(damage, stun);
    }

    /** A one-phase main-hand swing with a trail over its hit window. */
    private static AttackAnimation attack(float total, float preDelay, float contact, float damage, StunType stun) {
        AttackAnimation animation = new AttackAnimation(total, slash(total, preDelay, contact), phase(total, preDelay, contact, damage, stun));
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT,
                List.of(new TrailInfo("Tool_R", preDelay, contact, new Vec3(0, 0, -1), InteractionHand.MAIN_HAND)));
        return animation;
    }
}
