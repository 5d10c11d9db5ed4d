// Stand-in for Epic Fight's CapabilityItem: what Epic Fight knows of a held item (category, style, reach).
package yesman.epicfight.world.capabilities.item;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.collider.Collider;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem("fist");
    /** Categories by the word in the item id; the first match wins. */
    private static final List<String> CATEGORIES = List.of("greatsword", "longsword", "sword", "dagger", "spear", "trident", "axe", "crossbow", "bow", "shield");
    private final String category;

    private CapabilityItem(String category) {
        this.category = category;
    }

    public static CapabilityItem of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return EMPTY;
        String id = String.valueOf(stack.getItem());
        for (String word : CATEGORIES) {
            if (id.contains(word)) return new CapabilityItem(word.equals("trident") ? "spear" : word.equals("crossbow") ? "bow" : word);
        }
        return EMPTY;
    }

    public String getWeaponCategory() {
        return category;
    }

    public boolean isTwoHanded() {
        return category.equals("greatsword") || category.equals("spear") || category.equals("bow");
    }

    /** "two_hand" or "one_hand" (what config weapon styles name). */
    public String getStyle() {
        return isTwoHanded() ? "two_hand" : "one_hand";
    }

    public boolean isRanged() {
        return category.equals("bow");
    }

    public Collider getWeaponCollider() {
        return new Collider(switch (category) {
            case "greatsword" -> 1.8;
            case "longsword" -> 1.5;
            case "sword", "axe" -> 1.2;
            case "spear" -> 2.2;
            case "dagger" -> 0.8;
            default -> 0.6;
        });
    }
}
