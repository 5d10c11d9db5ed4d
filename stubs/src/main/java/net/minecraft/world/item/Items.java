// Stand-in for Minecraft's Items: a few registered items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only three items, unlike Minecraft's Items, which holds every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties()));

    private Items() {
    }

    /** Makes sure the items above are registered. */
    public static void bootstrap() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
