// Stand-in for Epic Fight's WearableItemLayer: the armour layer of a patched entity (no drawing here).
package yesman.epicfight.client.renderer.patched.layer;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class WearableItemLayer {
    private static final List<EquipmentSlot> ARMOR_ORDER = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);

    /** The armour stack whose model is drawn for the slot, probed through the entity's armour slots (feet to head). */
    public static ItemStack getArmorModel(LivingEntity entity, EquipmentSlot slot) {
        int wanted = ARMOR_ORDER.indexOf(slot), index = 0;
        for (ItemStack stack : entity.getArmorSlots()) {
            if (index++ == wanted) return stack;
        }
        return ItemStack.EMPTY;
    }
}
