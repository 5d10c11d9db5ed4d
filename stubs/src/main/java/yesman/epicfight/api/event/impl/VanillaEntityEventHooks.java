// Stand-in for Epic Fight's VanillaEntityEventHooks: what Epic Fight does on the game's entity events.
package yesman.epicfight.api.event.impl;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class VanillaEntityEventHooks {
    private VanillaEntityEventHooks() {
    }

    /** Makes the entity's patch (if it has one) and lets it join. */
    public static void onEntityJoinWorld(Entity entity) {
        EntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, EntityPatch.class);
        if (patch != null) patch.onJoinWorld(entity);
    }

    /** Before the entity's tick: the living patch's pre-tick. */
    public static void onEntityTickPre(Entity entity) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null) patch.preTick();
    }

    /** After the entity's tick: the living patch's post-tick (its animator). */
    public static void onEntityTickPost(Entity entity) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null) patch.postTick();
    }

    /** A guarding player's guard skill may block the hit (true: the damage is cancelled). */
    public static boolean onDamageIncomes(LivingEntity target, DamageSource source, float amount) {
        Optional<LivingEntityPatch> attacker = EpicFightCapabilities.getUnparameterizedEntityPatch(source.getEntity(), LivingEntityPatch.class);
        Optional<PlayerPatch> defender = EpicFightCapabilities.getUnparameterizedEntityPatch(target, PlayerPatch.class);
        boolean blocked = defender.filter(PlayerPatch::isGuarding).map(patch -> patch.getGuardSkill().guard(patch, source, amount)).orElse(false);
        if (blocked) attacker.ifPresent(patch -> patch.setLastAttackSuccess(false));
        return blocked;
    }

    /**
     * The damage the target takes: the attacker's patch scales the base damage, an Epic Fight
     * source then applies its attack modifier, and its stun replaces the target's knockback.
     */
    public static void onCalculateDamagePre(LivingEntity target, DamageSource source, float amount, Consumer<Float> applier) {
        EpicFightDamageSource epicFightDamageSource = source instanceof EpicFightDamageSource ? (EpicFightDamageSource) source : null;
        LivingEntityPatch<?> targetPatch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        LivingEntityPatch<?> attackerPatch = EpicFightCapabilities.getEntityPatch(source.getEntity(), LivingEntityPatch.class);
        float damage = amount;
        if (attackerPatch != null) damage = attackerPatch.getModifiedBaseDamage(damage);
        if (epicFightDamageSource != null) {
            damage = epicFightDamageSource.calculateDamageAgainst(source.getEntity(), target, damage);
            if (targetPatch != null) targetPatch.applyStun(epicFightDamageSource.getStunType());
        }
        applier.accept(damage);
    }

    /** After the hit: the attacker's patch records it. */
    public static void onCalculateDamagePost(LivingEntity target, DamageSource source, float amount) {
        Optional<LivingEntityPatch> attacker = EpicFightCapabilities.getUnparameterizedEntityPatch(source.getEntity(), LivingEntityPatch.class);
        attacker.ifPresent(patch -> {
            patch.setLastAttackEntity(target);
            patch.setLastAttackSuccess(amount > 0.0F);
        });
    }

    /** A hand change re-picks a humanoid's weapon motions; an armour change recounts the armour. */
    public static void onEquipmentChanged(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        boolean hand = slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
        HumanoidMobPatch<?> humanoid = EpicFightCapabilities.getEntityPatch(entity, HumanoidMobPatch.class);
        if (hand && humanoid != null) humanoid.modifyLivingMotionByCurrentItem();
        if (!hand) EpicFightCapabilities.getUnparameterizedEntityPatch(entity, LivingEntityPatch.class).ifPresent(LivingEntityPatch::updateArmor);
    }
}
