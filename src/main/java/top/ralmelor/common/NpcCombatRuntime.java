/*
 * Combat plumbing for NPCs whose fighting can be taken over by an external controller identified
 * by a ResourceLocation. Per-NPC state lives in an NpcCombatState reached through the entity's
 * Holder interface, and the status and AI-blocking checks read it from there. sync pushes the
 * server-side status to tracking players only when it differs from the last one sent. receive
 * stores an incoming status and, when the controller changes, tears combat down through stop and
 * can rebuild the patch. A registry of damage classifiers lets other code mark NPC-caused damage
 * as external too.
 */
package top.ralmelor.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.api.CombatStatus;
import top.ralmelor.api.IDataDisplay;
import top.ralmelor.common.network.SPCombatStatus;
import top.ralmelor.mixin.IAttachmentEntityPatchProvider;
import top.ralmelor.mixin.impl.IBrainCombatBehaviors;

import yesman.epicfight.registry.entries.EpicFightAttachmentTypes;
import yesman.epicfight.world.capabilities.entitypatch.CustomHumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.CustomMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public final class NpcCombatRuntime {
    /**
     * The Epic Fight living patch is cast to this interface in stop to clear its combat state.
     */
    public interface PatchControl { void cnpcef$clearCombat(); }

    /**
     * Insertion order is kept, so externalDamage tests classifiers in registration order. The map
     * is static and shared by all NPCs.
     */
    private static final Map<ResourceLocation,
            Predicate<DamageSource>> CLASSIFIERS =
            new LinkedHashMap<>();

    private NpcCombatRuntime() {}

    public static NpcCombatState state(EntityNPCInterface npc) {
        // The cast requires every EntityNPCInterface to implement Holder. external is the only
        // method here that checks the result for null.
        return ((NpcCombatState.Holder) npc).cnpcef$combatState();
    }

    public static boolean external(Entity entity) {
        return entity instanceof EntityNPCInterface npc
                && state(npc) != null
                && state(npc).controller != null;
    }

    /**
     * Returns null when the NPC has no Epic Fight patch attachment. getData is only called after
     * hasData, so reading never attaches a new default.
     */
    public static EntityPatch<?> rawPatch(EntityNPCInterface npc) {
        if (!npc.hasData(EpicFightAttachmentTypes.ENTITY_PATCH)) {
            return null;
        }
        return ((IAttachmentEntityPatchProvider) npc.getData(
                EpicFightAttachmentTypes.ENTITY_PATCH))
                .cnpcef$getEntityPatch();
    }

    /**
     * Exact class comparison rejects subclasses of the two custom patch types. The patch's
     * original entity must also be a Mob whose brain has no combat behaviors.
     */
    public static boolean supported(EntityPatch<?> patch) {
        return patch != null
                && (patch.getClass() == CustomHumanoidMobPatch.class
                || patch.getClass() == CustomMobPatch.class)
                && (((IBrainCombatBehaviors) ((Mob) patch.getOriginal())
                .getBrain())
                .cnpcef$getBehaviors().isEmpty());
    }

    public static CombatStatus status(EntityNPCInterface npc) {
        // On the client the answer is the copy stored by receive, not a fresh computation.
        if (npc.level().isClientSide()) {
            return state(npc).remoteStatus;
        }
        boolean configured = npc.display instanceof IDataDisplay display
                && display.cnpcef$hasEFModel();
        // ready implies configured. For example, an NPC that is configured but dead reports (true,
        // false, controller).
        boolean ready = configured && !npc.isRemoved()
                && !NpcDeathRecovery.dead(npc)
                && ((IDataDisplay) npc.display)
                .cnpcef$isCombatReady();
        return new CombatStatus(configured, ready,
                state(npc).controller);
    }

    /**
     * AI is blocked while any external controller holds the NPC, or while it is removed or dead.
     */
    public static boolean blockAI(Entity entity) {
        return entity instanceof EntityNPCInterface npc
                && (external(npc) || npc.isRemoved()
                || NpcDeathRecovery.dead(npc));
    }

    public static void removeCombatGoals(EntityNPCInterface npc) {
        // The goals are collected into a list before removal, so the goal set is not changed while
        // it is being streamed.
        List<Goal> goals = npc.goalSelector.getAvailableGoals()
                .stream()
                .map(WrappedGoal::getGoal)
                .filter(goal -> goal instanceof AnimatedAttackGoal
                        || goal instanceof TargetChasingGoal)
                .toList();
        goals.forEach(npc.goalSelector::removeGoal);
    }

    public static void stop(EntityNPCInterface npc,
            boolean stopMovement) {
        removeCombatGoals(npc);
        // Without a living patch nothing beyond goal removal happens, even when stopMovement is
        // true.
        if (!(rawPatch(npc) instanceof LivingEntityPatch<?> patch)) {
            return;
        }
        ((PatchControl) patch).cnpcef$clearCombat();
        if (!stopMovement) return;

        npc.getNavigation().stop();
        // A weapon handled by the bow draw flow is reset through that flow; otherwise a raised
        // shield is lowered.
        if (NpcBowDrawFlow.isRealFlowWeapon(npc.getMainHandItem())) {
            NpcBowDrawFlow.reset(npc);
        } else if (npc.isBlocking()) {
            npc.stopUsingItem();
        }
        // The mount's chase speed modifier is removed, and the mount's navigation stopped, only
        // when that modifier is actually present.
        if (npc.getVehicle() instanceof Mob mount) {
            AttributeInstance speed = mount.getAttribute(
                    Attributes.MOVEMENT_SPEED);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    "epicfight", "passenger_chase_speed_boost");
            if (speed != null && speed.hasModifier(id)) {
                speed.removeModifier(id);
                mount.getNavigation().stop();
            }
        }
    }

    public static void registerClassifier(ResourceLocation id,
            Predicate<DamageSource> classifier) {
        // A duplicate id throws, and the first classifier registered under that id stays.
        if (CLASSIFIERS.putIfAbsent(id, classifier) != null) {
            throw new IllegalArgumentException(
                    "Duplicate NPC damage classifier: " + id);
        }
    }

    public static boolean externalDamage(DamageSource source) {
        // Damage is never external unless an NPC caused it. It is external when that NPC has a
        // controller, or when any registered classifier accepts the source.
        if (!(source.getEntity() instanceof EntityNPCInterface npc)) {
            return false;
        }
        if (external(npc)) {
            return true;
        }
        return CLASSIFIERS.values().stream()
                .anyMatch(classifier -> classifier.test(source));
    }

    public static void sync(EntityNPCInterface npc) {
        // Only server-side NPCs that are not removed and are added to a level send updates.
        if (npc.level().isClientSide()
                || npc.isRemoved() || !npc.isAddedToLevel()) {
            return;
        }
        CombatStatus status = status(npc);
        // lastSent starts null, so the first sync for an NPC always sends.
        if (status.equals(state(npc).lastSent)) return;
        state(npc).lastSent = status;
        PacketDistributor.sendToPlayersTrackingEntity(npc,
                new SPCombatStatus(npc.getId(), status));
    }

    public static void receive(EntityNPCInterface npc,
            CombatStatus status, boolean rebuild) {
        // The comparison is null-aware, so both taking and releasing control count as a change.
        boolean changed = !Objects.equals(
                state(npc).controller, status.externalController());
        state(npc).controller = status.externalController();
        state(npc).remoteStatus = status;
        if (changed) {
            // Movement is stopped only when a new controller takes over. On release, combat is
            // cleared but movement is left alone.
            stop(npc, status.externalController() != null);
            if (rebuild) {
                ((IDataDisplay) npc.display)
                        .cnpcef$rebuildCombatPatch();
            }
        }
    }
}
