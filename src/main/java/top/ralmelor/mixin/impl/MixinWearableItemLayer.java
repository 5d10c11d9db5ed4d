/*
 * Gives the armor lookup in WearableItemLayer an NPC-aware slot list. The redirect swaps the
 * entity's armor iterable for a live four-entry view that stores no stacks of its own. Each read
 * and write goes straight to the NPC's equipment, so the view and the NPC never disagree.
 */
package top.ralmelor.mixin.impl;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.client.renderer.patched.layer.WearableItemLayer;

/// WearableItemLayer getArmorModel — 让盔甲探测直接读写 NPC 的盔甲槽。
///
/// 对 NPC 返回一个按「足靴→腿甲→胸甲→头盔」顺序映射到 NPC 装备槽的列表，
/// get/set 直接走 getItemBySlot / setItemSlot。其它实体仍走 getArmorSlots。
@Mixin(value = WearableItemLayer.class, remap = false)
public class MixinWearableItemLayer {

    /**
     * Index 0 maps to FEET and index 3 to HEAD; size() reads this list, so the view has exactly
     * four entries.
     */
    @Unique
    private static final List<EquipmentSlot> CNPCEF_ARMOR_ORDER =
            List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);

    @Redirect(
            method = "getArmorModel",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getArmorSlots()Ljava/lang/Iterable;"
            ),
            require = 1
    )
    private static Iterable<ItemStack> cnpcef$armorProbeSlots(LivingEntity entity) {
        // Entities that are not NPCs get their own getArmorSlots result untouched.
        if (!(entity instanceof EntityNPCInterface npc)) return entity.getArmorSlots();
        return new AbstractList<ItemStack>() {
            @Override
            public ItemStack get(int index) {
                // An index outside 0 to 3 throws from the immutable list, which is what
                // AbstractList callers expect.
                return npc.getItemBySlot(CNPCEF_ARMOR_ORDER.get(index));
            }

            // Writes through to the NPC's slot and returns the previous stack.
            @Override
            public ItemStack set(int index, ItemStack stack) {
                EquipmentSlot slot = CNPCEF_ARMOR_ORDER.get(index);
                ItemStack old = npc.getItemBySlot(slot);
                // A null write is stored as an empty stack.
                npc.setItemSlot(slot, stack == null ? ItemStack.EMPTY : stack);
                return old;
            }

            @Override
            public int size() {
                // The view is fixed-size: add and remove keep AbstractList's unsupported
                // behaviour.
                return CNPCEF_ARMOR_ORDER.size();
            }
        };
    }
}
