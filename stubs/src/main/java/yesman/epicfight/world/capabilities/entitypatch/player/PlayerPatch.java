// Stand-in for Epic Fight's PlayerPatch: a player's patch, which guards while the guard key is held.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private final GuardSkill guardSkill = new GuardSkill();
    private boolean guarding;

    public GuardSkill getGuardSkill() {
        return guardSkill;
    }

    public boolean isGuarding() {
        return guarding;
    }

    /** Holding (true) or releasing (false) the guard key. */
    public void setGuarding(boolean guarding) {
        this.guarding = guarding;
    }
}
