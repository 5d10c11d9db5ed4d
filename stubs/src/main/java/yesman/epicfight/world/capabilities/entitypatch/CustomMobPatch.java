// Stand-in for Epic Fight's CustomMobPatch: a mob patch built from a mob patch config.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.data.reloader.MobPatchReloadListener;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public class CustomMobPatch<T extends PathfinderMob> extends MobPatch<T> {
    private final MobPatchReloadListener.CustomMobPatchProvider provider;

    public CustomMobPatch(MobPatchReloadListener.CustomMobPatchProvider provider) {
        this.provider = provider;
        this.armature = provider.getArmature().get();
        this.damageMultiplier = provider.getDamageMultiplier();
    }

    @Override
    protected void initAnimator(Animator newAnimator) {
        super.initAnimator(newAnimator);
        provider.getDefaultAnimations().forEach(newAnimator::addLivingAnimation);
    }

    /** The config's combat behaviours as an attack goal, and a goal that chases the target. */
    @Override
    protected void initAI() {
        super.initAI();
        removeCombatGoals();
        if (provider.getCombatBehaviorsBuilder() == null) return;
        original.goalSelector.addGoal(0, new AnimatedAttackGoal<>(this, provider.getCombatBehaviorsBuilder().build(this)));
        original.goalSelector.addGoal(1, new TargetChasingGoal(this, original, provider.getChasingSpeed(), true));
    }
}
