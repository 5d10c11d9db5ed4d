// Stand-in for Epic Fight's EpicFightNetworkManager: server-to-client packets, delivered in-process.
package yesman.epicfight.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    /** A packet about one entity, applied to the client's copy of it. */
    public interface EntityPacket extends CustomPacketPayload {
        int entityId();

        void handle(Entity clientEntity);
    }

    /**
     * Sends the packets to the players tracking the entity: here the one client's copy of the
     * entity gets them at once. Only the server sends these.
     */
    public static void sendToAllPlayerTrackingThisEntity(CustomPacketPayload packet, Entity entity, CustomPacketPayload... others) {
        if (entity.level().isClientSide()) throw new IllegalStateException("Tracking packets are sent by the server, not by client entity " + entity.getId());
        deliver(packet);
        for (CustomPacketPayload other : others) deliver(other);
    }

    private static void deliver(CustomPacketPayload packet) {
        Minecraft minecraft = Minecraft.getInstance();
        // Payloads that are not an EntityPacket are dropped here, as are all payloads when no
        // client level is loaded, whereas Epic Fight's own manager sends them over the network to
        // the players tracking the entity.
        if (!(packet instanceof EntityPacket entityPacket) || minecraft == null || minecraft.level == null) return;
        Entity copy = minecraft.level.getEntity(entityPacket.entityId());
        if (copy != null) entityPacket.handle(copy);
    }

    public record SPPlayAnimation(int entityId, ResourceLocation animation, float transitionTime) implements EntityPacket {
        public static final Type<SPPlayAnimation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "play_animation"));

        @Override
        public Type<SPPlayAnimation> type() {
            return TYPE;
        }

        @Override
        public void handle(Entity clientEntity) {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(clientEntity, LivingEntityPatch.class);
            AnimationManager.AnimationAccessor<StaticAnimation> accessor = AnimationManager.byKey(animation.toString());
            if (patch != null && accessor != null) patch.getAnimator().playAnimation(accessor, transitionTime);
        }
    }

    /** A humanoid's weapon motions: living motion name to animation id, over the defaults. */
    public record SPChangeLivingMotion(int entityId, Map<String, ResourceLocation> motions) implements EntityPacket {
        public static final Type<SPChangeLivingMotion> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "change_living_motion"));

        @Override
        public Type<SPChangeLivingMotion> type() {
            return TYPE;
        }

        @Override
        public void handle(Entity clientEntity) {
            HumanoidMobPatch<?> patch = EpicFightCapabilities.getEntityPatch(clientEntity, HumanoidMobPatch.class);
            if (patch == null) return;
            Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> animations = new HashMap<>();
            motions.forEach((motion, id) -> {
                AnimationManager.AnimationAccessor<StaticAnimation> accessor = AnimationManager.byKey(id.toString());
                if (accessor != null) animations.put(LivingMotions.valueOf(motion), accessor);
            });
            patch.setWeaponMotions(animations);
        }
    }
}
