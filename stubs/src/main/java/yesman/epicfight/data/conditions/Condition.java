// Stand-in for Epic Fight's Condition: a configurable test, read from a config tag.
package yesman.epicfight.data.conditions;

import net.minecraft.nbt.CompoundTag;

public interface Condition<T> {
    /** Takes its parameters from the tag; throws IllegalArgumentException for missing or bad ones. */
    Condition<T> read(CompoundTag tag);

    boolean predicate(T target);
}
