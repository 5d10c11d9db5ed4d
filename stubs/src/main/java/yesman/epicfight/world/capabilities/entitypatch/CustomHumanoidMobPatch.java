// Stand-in for Epic Fight's CustomHumanoidMobPatch: a humanoid patch built from a mob patch config.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.Map;

import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.data.reloader.MobPatchReloadListener;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

public class CustomHumanoidMobPatch<T extends PathfinderMob> extends HumanoidMobPatch<T> {
    private final MobPatchReloadListener.CustomHumanoidMobPatchProvider provider;

    public CustomHumanoidMobPatch(MobPatchReloadListener.CustomHumanoidMobPatchProvider provider) {
        this.provider = provider;
        this.armature = provider.getArmature().get();
        this.damageMultiplier = provider.getDamageMultiplier();
    }

    @Override
    protected void initAnimator(Animator newAnimator) {
        super.initAnimator(newAnimator);
        provider.getDefaultAnimations().forEach(newAnimator::addLivingAnimation);
    }

    @Override
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> getHumanoidBehaviors(String weaponCategory, String style) {
        return provider.getHumanoidBehaviors(weaponCategory, style);
    }

    @Override
    protected Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> getWeaponMotions(String weaponCategory, String style) {
        // The style is ignored here, so motions follow the weapon category alone, whereas Epic
        // Fight's humanoid mob configs pick motions by both category and style.
        return provider.getWeaponMotions(weaponCategory);
    }
}
