// Stand-in for Epic Fight's EpicFightDamageSource: a damage source carrying an attack's modifiers.
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EpicFightDamageSource extends DamageSource {
    private float damageModifier = 1.0F;
    private StunType stunType = StunType.SHORT;

    /** The same type and entities as the vanilla source. */
    public EpicFightDamageSource(DamageSource source) {
        super(source.typeKey(), source.getDirectEntity(), source.getEntity());
    }

    /** The damage against the target: the base damage times the attack's damage modifier. */
    public float calculateDamageAgainst(Entity owner, LivingEntity target, float baseDamage) {
        return baseDamage * damageModifier;
    }

    public EpicFightDamageSource setDamageModifier(float damageModifier) {
        this.damageModifier = damageModifier;
        return this;
    }

    public EpicFightDamageSource setStunType(StunType stunType) {
        this.stunType = stunType;
        return this;
    }

    public StunType getStunType() {
        return stunType;
    }
}
