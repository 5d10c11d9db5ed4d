// Stand-in for Epic Fight's HumanoidMobPatch: a humanoid mob whose motions and combat follow its weapon.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public abstract class HumanoidMobPatch<T extends PathfinderMob> extends MobPatch<T> {
    public static final ResourceLocation PASSENGER_CHASE_SPEED_BOOST = ResourceLocation.fromNamespaceAndPath("epicfight", "passenger_chase_speed_boost");
    /** The combat behaviours for the weapon in hand (null: none for it). */
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> weaponAttackMotions;
    private boolean aiInitialized;
    private boolean mounted;

    /** Picks the weapon's motions and behaviours first, so the AI set up next uses them. */
    @Override
    public void onJoinWorld(T entity) {
        modifyLivingMotionByCurrentItem();
        super.onJoinWorld(entity);
    }

    @Override
    protected void initAI() {
        super.initAI();
        aiInitialized = true;
        mounted = original.getVehicle() != null;
        if (mounted) setAIAsMounted(original.getVehicle());
        else setAIAsInfantry(getHoldingItemCapability(InteractionHand.MAIN_HAND).isRanged());
    }

    /** Combat goals for fighting on foot (none without behaviours for the weapon). */
    public void setAIAsInfantry(boolean holdingRangedWeapon) {
        removeCombatGoals();
        if (weaponAttackMotions == null) return;
        original.goalSelector.addGoal(0, new AnimatedAttackGoal<>(this, weaponAttackMotions.build(this)));
        original.goalSelector.addGoal(1, new TargetChasingGoal(this, original, 1.0D, true));
    }

    /** The infantry goals, plus a chase speed boost on a mount that is a mob. */
    public void setAIAsMounted(Entity ridingEntity) {
        setAIAsInfantry(false);
        if (ridingEntity instanceof Mob mount) {
            AttributeInstance speed = mount.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && !speed.hasModifier(PASSENGER_CHASE_SPEED_BOOST)) {
                speed.addTransientModifier(new AttributeModifier(PASSENGER_CHASE_SPEED_BOOST, 0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
    }

    /**
     * Picks the living motions and combat behaviours of the held weapon, tells the tracking
     * clients the motions, and on the server refreshes the combat goals.
     */
    public void modifyLivingMotionByCurrentItem() {
        CapabilityItem item = getHoldingItemCapability(InteractionHand.MAIN_HAND);
        weaponAttackMotions = getHumanoidBehaviors(item.getWeaponCategory(), item.getStyle());
        Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> motions = getWeaponMotions(item.getWeaponCategory(), item.getStyle());
        setWeaponMotions(motions);
        Map<String, ResourceLocation> ids = new HashMap<>();
        motions.forEach((motion, animation) -> ids.put(motion.name(), animation.registryName()));
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(new EpicFightNetworkManager.SPChangeLivingMotion(original.getId(), ids), original);
        if (aiInitialized && !isLogicalClient()) {
            if (mounted) setAIAsMounted(original.getVehicle());
            else setAIAsInfantry(item.isRanged());
        }
    }

    /** The default living animations with the weapon's on top. */
    public void setWeaponMotions(Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> motions) {
        animator.resetLivingAnimations();
        initAnimator(animator);
        motions.forEach(animator::addLivingAnimation);
    }

    /** Switches the AI when the mob mounts or dismounts, then ticks as usual. */
    @Override
    public void preTick() {
        if (aiInitialized && !isLogicalClient() && mounted != (original.getVehicle() != null)) {
            mounted = !mounted;
            if (mounted) setAIAsMounted(original.getVehicle());
            else setAIAsInfantry(getHoldingItemCapability(InteractionHand.MAIN_HAND).isRanged());
        }
        super.preTick();
    }

    /** The combat behaviours for a weapon category and style (null when there are none). */
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> getHumanoidBehaviors(String weaponCategory, String style) {
        return null;
    }

    /** Living animations a weapon category and style replace. */
    protected Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> getWeaponMotions(String weaponCategory, String style) {
        return Map.of();
    }
}
