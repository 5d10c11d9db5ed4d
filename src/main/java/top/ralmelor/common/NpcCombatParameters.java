/*
 * Static helpers that read and clamp the two tunable combat numbers, melee attack desire and
 * animation speed. They also turn desire into an animation factor and an attack delay. Non-finite
 * input falls back to the defaults, so the later arithmetic does not receive NaN or infinity from
 * these methods.
 */
package top.ralmelor.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;

import noppes.npcs.entity.EntityNPCInterface;

import top.ralmelor.api.IDataMeleeAttackDesire;

public final class NpcCombatParameters {
    public static final String DESIRE_KEY = "MeleeAttackDesire";
    public static final String SPEED_KEY = "cnpcefAnimSpeed";
    public static final float DEFAULT_DESIRE = 5.0F;
    public static final float DEFAULT_SPEED = 1.0F;
    public static final float MIN_SPEED = 0.01F;
    public static final float MAX_SPEED = 10.0F;

    private NpcCombatParameters() {}

    public static float sanitizeDesire(float value) {
        // Desire is clamped to 0..10; for example, 12 becomes 10, and NaN becomes 5.
        return Float.isFinite(value)
                ? Math.max(0.0F, Math.min(10.0F, value))
                : DEFAULT_DESIRE;
    }

    public static float sanitizeSpeed(float value) {
        // Zero and negative speeds fall back to DEFAULT_SPEED instead of clamping to MIN_SPEED, so
        // -3 gives 1.0 and 50 gives 10.
        return Float.isFinite(value) && value > 0.0F
                ? Math.max(MIN_SPEED, Math.min(MAX_SPEED, value))
                : DEFAULT_SPEED;
    }

    /**
     * Accepts a numeric tag or a numeric string with surrounding whitespace. A missing key,
     * another tag type or an unparsable string returns the fallback. The value is returned
     * unsanitized, so callers clamp it themselves.
     */
    public static float read(CompoundTag data, String key,
            float fallback) {
        if (data.get(key) instanceof NumericTag number) {
            return number.getAsFloat();
        }
        if (data.get(key) instanceof StringTag text) {
            try {
                return Float.parseFloat(text.getAsString().trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    public static float desire(EntityNPCInterface npc) {
        // The cast requires the melee stats object to implement IDataMeleeAttackDesire.
        return npc.stats != null && npc.stats.melee != null
                ? ((IDataMeleeAttackDesire) npc.stats.melee)
                .cnpcef$getAttackDesire()
                : DEFAULT_DESIRE;
    }

    public static float animationFactor(float desire) {
        // Maps desire 0..10 linearly onto 0.5..1.5, and the default desire of 5 gives exactly 1.0.
        return 0.5F + sanitizeDesire(desire) * 0.1F;
    }

    public static int adjustedDelay(int delay, float desire) {
        float value = sanitizeDesire(desire);
        if (value == DEFAULT_DESIRE) return delay;
        // Zero desire gives the largest possible delay, so the attack effectively never comes.
        if (value <= 0.0F) return Integer.MAX_VALUE;
        // Delay scales with the cube of the default-to-current desire ratio
        double factor = Math.pow(DEFAULT_DESIRE / value, 3.0);
        // For example, delay 20 at desire 10 gives 20 × 0.125 = 2.5, truncated to 2; at desire 2.5
        // it gives 20 × 8 = 160. The floor of 1 and the cap keep the int cast in range.
        return (int) Math.min(Integer.MAX_VALUE,
                Math.max(1.0, delay * factor));
    }
}
