// Stand-in for Minecraft's BowItem: an item drawn like a bow.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
