package top.ralmelor.api;

/**
 * Per-NPC desire of the melee attack goal.
 */
public interface IDataMeleeAttackDesire {

    /**
     * The value is held per NPC; this interface puts no bounds on it.
     */
    float cnpcef$getAttackDesire();

    void cnpcef$setAttackDesire(float attackDesire);
}
