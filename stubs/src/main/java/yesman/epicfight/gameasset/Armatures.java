// Stand-in for Epic Fight's Armatures: the built-in armatures by id (only the biped here).
package yesman.epicfight.gameasset;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public final class Armatures {
    private static final Map<ResourceLocation, AssetAccessor<? extends Armature>> ARMATURES = new HashMap<>();
    public static final AssetAccessor<Armature> BIPED = getOrCreate(ResourceLocation.fromNamespaceAndPath("epicfight", "entity/biped"), Armature::new);

    @FunctionalInterface
    public interface ArmatureConstructor<A extends Armature> {
        A invoke(String name, int jointNumber, Joint rootJoint, Map<String, Joint> jointMap);
    }

    private Armatures() {
    }

    /** The armature of a known id built with the constructor (cached); unknown ids give a handle to null. */
    @SuppressWarnings("unchecked")
    public static <A extends Armature> AssetAccessor<A> getOrCreate(ResourceLocation id, ArmatureConstructor<A> constructor) {
        // Only the biped id gets an armature here, built in code, and any other id gives a holder
        // of null, whereas Epic Fight reads the armature for an id from the mod's model asset
        // files.
        return (AssetAccessor<A>) ARMATURES.computeIfAbsent(id, key -> new AssetAccessor.Holder<>(key,
                key.toString().equals("epicfight:entity/biped") ? biped(key.toString(), constructor) : null));
    }

    /** A 16-joint humanoid: legs from the root, arms from the chest, tool joints in the hands (blocks, y up). */
    private static <A extends Armature> A biped(String name, ArmatureConstructor<A> constructor) {
        Map<String, Joint> joints = new LinkedHashMap<>();
        Joint root = joint(joints, null, "Root", 0, 0, 0);
        Joint thighR = joint(joints, root, "Thigh_R", -0.12F, 0.75F, 0);
        joint(joints, thighR, "Leg_R", 0, -0.375F, 0);
        Joint thighL = joint(joints, root, "Thigh_L", 0.12F, 0.75F, 0);
        joint(joints, thighL, "Leg_L", 0, -0.375F, 0);
        Joint torso = joint(joints, root, "Torso", 0, 0.75F, 0);
        Joint chest = joint(joints, torso, "Chest", 0, 0.3F, 0);
        joint(joints, chest, "Head", 0, 0.45F, 0);
        for (String side : new String[] {"R", "L"}) {
            Joint arm = joint(joints, chest, "Arm_" + side, side.equals("R") ? -0.37F : 0.37F, 0.4F, 0);
            Joint elbow = joint(joints, arm, "Elbow_" + side, 0, -0.3F, 0);
            Joint hand = joint(joints, elbow, "Hand_" + side, 0, -0.3F, 0);
            joint(joints, hand, "Tool_" + side, 0, -0.05F, 0);
        }
        return constructor.invoke(name, joints.size(), root, joints);
    }

    private static Joint joint(Map<String, Joint> joints, Joint parent, String name, float x, float y, float z) {
        Joint joint = new Joint(name, joints.size(), x, y, z);
        joints.put(name, joint);
        return parent == null ? joint : parent.addSubJoint(joint);
    }
}
