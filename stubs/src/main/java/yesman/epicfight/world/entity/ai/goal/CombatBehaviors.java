// Stand-in for Epic Fight's CombatBehaviors: weighted series of conditional attack behaviours with cooldowns.
package yesman.epicfight.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Function;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.data.conditions.Condition;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

@SuppressWarnings("unchecked")
public class CombatBehaviors<T extends MobPatch<?>> {
    private final MobPatch<?> mobpatch;
    private final List<BehaviorSeries<?>> behaviorSeriesList;
    private BehaviorSeries<T> currentSeries;
    private int nextBehavior;

    private CombatBehaviors(T mobpatch, List<BehaviorSeries<?>> behaviorSeriesList) {
        this.mobpatch = mobpatch;
        this.behaviorSeriesList = behaviorSeriesList;
    }

    public static <T extends MobPatch<?>> Builder<T> builder() {
        return new Builder<>();
    }

    /** Counts every series' cooldown down by one tick. */
    public void tick() {
        for (BehaviorSeries<?> series : behaviorSeriesList) series.tick();
    }

    /**
     * Picks by weight among the series that are off cooldown and whose first behaviour's
     * conditions hold, starts its cooldown and returns that first behaviour (null: none).
     */
    public Behavior<T> selectRandomBehaviorSeries() {
        List<BehaviorSeries<T>> ready = new ArrayList<>();
        float total = 0;
        for (BehaviorSeries<?> raw : behaviorSeriesList) {
            BehaviorSeries<T> series = (BehaviorSeries<T>) raw;
            if (series.cooldown <= 0 && !series.behaviors.isEmpty() && series.behaviors.get(0).checkPredicates((T) mobpatch)) {
                ready.add(series);
                total += series.weight;
            }
        }
        if (ready.isEmpty()) return null;
        float roll = ThreadLocalRandom.current().nextFloat() * total;
        BehaviorSeries<T> chosen = ready.get(ready.size() - 1);
        for (BehaviorSeries<T> series : ready) {
            if ((roll -= series.weight) < 0) {
                chosen = series;
                break;
            }
        }
        currentSeries = chosen;
        nextBehavior = 1;
        chosen.cooldown = chosen.maxCooldown;
        return chosen.behaviors.get(0);
    }

    /** The current series' next behaviour if its conditions hold (a looping series starts over); null ends the series. */
    public Behavior<T> tryProceed() {
        if (currentSeries == null) return null;
        if (nextBehavior >= currentSeries.behaviors.size()) {
            if (!currentSeries.looping) {
                resetMove();
                return null;
            }
            nextBehavior = 0;
        }
        Behavior<T> behavior = currentSeries.behaviors.get(nextBehavior++);
        if (behavior.checkPredicates((T) mobpatch)) return behavior;
        resetMove();
        return null;
    }

    public boolean hasActivatedMove() {
        return currentSeries != null;
    }

    public void resetMove() {
        currentSeries = null;
    }

    public static class Builder<T extends MobPatch<?>> {
        private final List<BehaviorSeries.Builder<T>> series = new ArrayList<>();

        public Builder<T> newBehaviorSeries(BehaviorSeries.Builder<T> builder) {
            series.add(builder);
            return this;
        }

        /** Fresh series (own cooldowns) for one mob. */
        public CombatBehaviors<T> build(T mobpatch) {
            List<BehaviorSeries<?>> built = new ArrayList<>();
            series.forEach(builder -> built.add(builder.build()));
            return new CombatBehaviors<>(mobpatch, built);
        }
    }

    public static class BehaviorSeries<T extends MobPatch<?>> {
        private final List<Behavior<T>> behaviors;
        private final float weight;
        private final int maxCooldown;
        private final boolean looping;
        private int cooldown;

        private BehaviorSeries(List<Behavior<T>> behaviors, float weight, int maxCooldown, boolean looping) {
            this.behaviors = behaviors;
            this.weight = weight;
            this.maxCooldown = maxCooldown;
            this.looping = looping;
        }

        public static <T extends MobPatch<?>> Builder<T> builder() {
            return new Builder<>();
        }

        public void tick() {
            if (cooldown > 0) cooldown--;
        }

        public static class Builder<T extends MobPatch<?>> {
            private final List<Behavior.Builder<T>> behaviors = new ArrayList<>();
            private float weight = 1.0F;
            private int cooldown;
            private boolean looping;

            public Builder<T> weight(float weight) { this.weight = weight; return this; }

            public Builder<T> cooldown(int cooldown) { this.cooldown = cooldown; return this; }

            public Builder<T> looping(boolean looping) { this.looping = looping; return this; }

            public Builder<T> nextBehavior(Behavior.Builder<T> behavior) { behaviors.add(behavior); return this; }

            public BehaviorSeries<T> build() {
                return new BehaviorSeries<>(behaviors.stream().map(Behavior.Builder::build).toList(), weight, cooldown, looping);
            }
        }
    }

    public static class Behavior<T extends MobPatch<?>> {
        private final List<Function<T, Boolean>> predicates;
        private final Consumer<T> behavior;

        private Behavior(List<Function<T, Boolean>> predicates, Consumer<T> behavior) {
            this.predicates = predicates;
            this.behavior = behavior;
        }

        public static <T extends MobPatch<?>> Builder<T> builder() {
            return new Builder<>();
        }

        public boolean checkPredicates(T mobpatch) {
            for (Function<T, Boolean> predicate : predicates) if (!predicate.apply(mobpatch)) return false;
            return true;
        }

        public void execute(T mobpatch) {
            behavior.accept(mobpatch);
        }

        public static class Builder<T extends MobPatch<?>> {
            private final List<Function<T, Boolean>> predicates = new ArrayList<>();
            private Consumer<T> behavior = mobpatch -> { };

            /** The behaviour plays the animation (synchronized to clients). */
            public Builder<T> animationBehavior(AnimationManager.AnimationAccessor<? extends StaticAnimation> motion) {
                behavior = mobpatch -> mobpatch.playAnimationSynchronized(motion, 0.0F);
                return this;
            }

            public Builder<T> custom(Function<T, Boolean> predicate) {
                predicates.add(predicate);
                return this;
            }

            public Builder<T> predicate(Condition<? super T> condition) {
                predicates.add(condition::predicate);
                return this;
            }

            public Behavior<T> build() {
                return new Behavior<>(List.copyOf(predicates), behavior);
            }
        }
    }
}
