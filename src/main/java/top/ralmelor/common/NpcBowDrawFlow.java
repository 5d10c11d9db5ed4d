package top.ralmelor.common;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * The draw of a bow held by an NPC: it starts as item use and ends when the string is released.
 */
public final class NpcBowDrawFlow {
    private NpcBowDrawFlow() {}

    /**
     * Only real bows follow the draw flow; any other stack, the empty one included, does not.
     */
    public static boolean isRealFlowWeapon(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BowItem;
    }

    /**
     * Drops a draw in progress without releasing it, so no arrow is fired. An NPC that is not
     * drawing its bow is left as it is.
     */
    public static void reset(EntityNPCInterface npc) {
        if (npc.isUsingItem() && isRealFlowWeapon(npc.getUseItem())) npc.stopUsingItem();
    }
}
