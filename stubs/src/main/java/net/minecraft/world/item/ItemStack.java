// Stand-in for Minecraft's ItemStack: the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /**
     * Copies only item and count; Minecraft's copy also copies the stack's data components.
     */
    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }


    /** {id:"ns:path",count:N}; throws for an empty stack (use saveOptional). */
    public Tag save(RegistryAccess registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        // No data components are written, unlike Minecraft's save.
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        return tag;
    }

    /** Like save, but an empty stack gives an empty compound. */
    public Tag saveOptional(RegistryAccess registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** Reads what save wrote; an empty tag, or an unknown id, gives EMPTY. */
    public static ItemStack parseOptional(RegistryAccess registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(id), tag.contains("count", Tag.TAG_ANY_NUMERIC) ? tag.getInt("count") : 1);
    }

    /** Same item and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        // Compares only item and count; Minecraft's matches also requires equal data components.
        return a == b || a.getItem() == b.getItem() && a.getCount() == b.getCount();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
