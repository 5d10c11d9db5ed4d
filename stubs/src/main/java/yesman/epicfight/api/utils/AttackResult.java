// Stand-in for Epic Fight's AttackResult: the outcome of one attack and its damage.
package yesman.epicfight.api.utils;

public record AttackResult(ResultType resultType, float damage) {
    public static AttackResult success(float damage) {
        return new AttackResult(ResultType.SUCCESS, damage);
    }

    public static AttackResult missed(float damage) {
        return new AttackResult(ResultType.MISSED, damage);
    }

    public enum ResultType {
        SUCCESS, MISSED
    }
}
