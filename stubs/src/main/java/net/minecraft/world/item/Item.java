// Stand-in for Minecraft's Item: a kind of item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Item {
    public Item(Properties properties) {
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Ticks the item can be used for; 0 means it cannot be used. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    /** Called when an entity stops using the item early; timeLeft is the use ticks left. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
    }
}
