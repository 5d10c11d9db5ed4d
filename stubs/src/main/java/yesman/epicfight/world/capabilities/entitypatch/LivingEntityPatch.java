// Stand-in for Epic Fight's LivingEntityPatch: animator, state, motions and damage of a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.main.EpicFightSharedConstants;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public abstract class LivingEntityPatch<T extends LivingEntity> extends HurtableEntityPatch<T> {
    protected EntityState state = EntityState.DEFAULT_STATE;
    /** The source of the attack this entity is dealing right now. */
    protected EpicFightDamageSource epicFightDamageSource;
    protected Animator animator;
    protected Armature armature = Armatures.BIPED.get();
    /** Epic Fight's scaling of this entity's base damage. */
    protected float damageMultiplier = 1.0F;
    public LivingMotion currentLivingMotion = LivingMotions.IDLE;
    public LivingMotion currentCompositeMotion = LivingMotions.NONE;
    private int armorPieces;
    private double lastX, lastZ;

    /** Makes the side's animator, registers the living animations, then lets the animator start. */
    @Override
    public void onConstructed(T entity) {
        super.onConstructed(entity);
        Animator newAnimator = EpicFightSharedConstants.getAnimator(this);
        initAnimator(newAnimator);
        newAnimator.postInit();
        updateArmor();
    }

    /** Takes the animator and registers the default biped living animations in it. */
    protected void initAnimator(Animator newAnimator) {
        this.animator = newAnimator;
        newAnimator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        newAnimator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        newAnimator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        newAnimator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    /** Runs before the entity's own tick: the state its AI sees this tick follows the animator. */
    public void preTick() {
        updateEntityState();
    }

    /**
     * Runs after the entity's own tick: a death starts the death motion (the server plays its
     * animation), then the animator ticks; the client also updates the living motion.
     */
    public void postTick() {
        if (original.isDeadOrDying() && currentLivingMotion != LivingMotions.DEATH) {
            currentLivingMotion = LivingMotions.DEATH;
            if (!isLogicalClient()) animator.playAnimation(animator.getLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH), 0.0F);
        }
        animator.tick();
        updateEntityState();
        if (isLogicalClient()) updateMotion(true);
    }

    public void updateEntityState() {
        state = animator.getEntityState();
    }

    /** DEATH while dying, WALK when moved since the last update, otherwise IDLE. */
    public void updateMotion(boolean considerInaction) {
        if (original == null) return;
        if (original.isDeadOrDying()) {
            currentLivingMotion = LivingMotions.DEATH;
            return;
        }
        double dx = original.getX() - lastX, dz = original.getZ() - lastZ;
        lastX = original.getX();
        lastZ = original.getZ();
        if (considerInaction && state.inaction()) return;
        currentLivingMotion = dx * dx + dz * dz > 1.0E-4 ? LivingMotions.WALK : LivingMotions.IDLE;
    }

    /** The base damage after Epic Fight's scaling. */
    public float getModifiedBaseDamage(float baseDamage) {
        return baseDamage * damageMultiplier;
    }

    /** True when Epic Fight draws this entity with its own renderer. */
    public boolean overrideRender() {
        return true;
    }

    /** Plays the animation here and on the clients tracking the entity. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTime) {
        animator.playAnimation(animation, transitionTime);
        if (!isLogicalClient()) {
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(
                    new EpicFightNetworkManager.SPPlayAnimation(original.getId(), animation.registryName(), transitionTime), original);
        }
    }

    /** Replaces vanilla knockback with a stun; plays the hit animation unless the stun is NONE. */
    public boolean applyStun(StunType stunType) {
        cancelKnockback = stunType != StunType.NONE;
        if (!cancelKnockback || original.isDeadOrDying()) return false;
        playAnimationSynchronized(Animations.BIPED_HIT_SHORT, 0.0F);
        return true;
    }

    public Animator getAnimator() {
        return animator;
    }

    public Armature getArmature() {
        return armature;
    }

    public EntityState getEntityState() {
        return state;
    }

    public LivingEntity getTarget() {
        return null;
    }

    public void setParentJointOfHand(InteractionHand hand, Joint joint) {
    }

    public ItemStack getAdvancedHoldingItemStack(InteractionHand hand) {
        return original == null ? ItemStack.EMPTY : original.getItemInHand(hand);
    }

    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(getAdvancedHoldingItemStack(hand));
    }

    public CapabilityItem getAdvancedHoldingItemCapability(InteractionHand hand) {
        return getHoldingItemCapability(hand);
    }

    /** A two-handed main-hand weapon leaves no room for the off hand. */
    public boolean isOffhandItemValid() {
        return !getHoldingItemCapability(InteractionHand.MAIN_HAND).isTwoHanded();
    }

    public Collider getColliderMatching(InteractionHand hand) {
        return getAdvancedHoldingItemCapability(hand).getWeaponCollider();
    }

    /** Recounts the worn armour pieces. */
    public void updateArmor() {
        int pieces = 0;
        if (original != null) for (ItemStack stack : original.getArmorSlots()) if (!stack.isEmpty()) pieces++;
        armorPieces = pieces;
    }

    public int getArmorPieces() {
        return armorPieces;
    }

    public void setGrapplingTarget(LivingEntity target) {
    }

    public void setLastAttackEntity(Entity entity) {
    }

    public void setLastAttackSuccess(boolean success) {
    }
}
