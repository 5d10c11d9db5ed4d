// Stand-in for Minecraft's BowItem: drawn for up to 72000 ticks.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
