// Stand-in for Minecraft's Item: a kind of item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    /**
     * Ignores properties, unlike Minecraft's Item constructor.
     */
    public Item(Properties properties) {
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }


    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
    }
}
