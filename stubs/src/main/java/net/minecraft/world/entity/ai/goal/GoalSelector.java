// Stand-in for Minecraft's GoalSelector: runs a mob's goals in priority order.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** Stops the goal if it runs and removes it. */
    public void removeGoal(Goal goal) {
        availableGoals.removeIf(wrapped -> {
            if (wrapped.getGoal() != goal) return false;
            wrapped.stop();
            return true;
        });
    }

    /** Stops and removes every goal the filter accepts. */
    public void removeAllGoals(Predicate<Goal> filter) {
        new ArrayList<>(availableGoals).stream().map(WrappedGoal::getGoal).filter(filter).forEach(this::removeGoal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    /** Stops goals that may not continue, starts idle goals that can be used, then ticks running ones. */
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
        }
        for (WrappedGoal goal : goals) {
            if (!goal.isRunning() && availableGoals.contains(goal) && goal.canUse()) goal.start();
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) goal.tick();
        }
    }
}
