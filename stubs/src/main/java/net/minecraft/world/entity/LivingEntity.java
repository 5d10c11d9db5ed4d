// Stand-in for Minecraft's LivingEntity: the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    public int deathTime;
    public int hurtTime;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(Level level) {
        super(level);
        health = getMaxHealth();
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /** Every attribute is present, starting at its default value. */
    public AttributeInstance getAttribute(Attribute attribute) {
        // Creates any attribute on first use, unlike Minecraft, which returns null for one the
        // entity type does not have.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Attribute attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) detectEquipmentUpdates();
        aiStep();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
    }

    public void aiStep() {
    }

    /** Counts deathTime up; the server removes the entity at 20. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /**
     * The damage flow: LivingIncomingDamageEvent (may cancel or change the amount), then
     * LivingDamageEvent.Pre (may change the damage), health loss, LivingDamageEvent.Post, and
     * death when health reaches 0. Client copies take no damage.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        hurtTime = 10;
        // Applies no armour, enchantment or effect reduction and no invulnerability ticks between
        // hits, unlike Minecraft.
        actuallyHurt(source, incoming.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = Math.max(0.0F, pre.getNewDamage());
        if (damage > 0.0F) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
    }

    public void die(DamageSource source) {
        // Only sets the pose, unlike Minecraft, whose die also posts LivingDeathEvent and drops
        // loot.
        setPose(Pose.DYING);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }


    /** Armour stacks in the order feet, legs, chest, head. */
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
            armor.add(getItemBySlot(slot));
        }
        return armor;
    }

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (!ItemStack.matches(before, now)) {
                lastEquipment.put(slot, now.copy());
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
            }
        }
    }


    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }


    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    /** True while using an item whose use animation is BLOCK (a shield). */
    public boolean isBlocking() {
        // Has no warm-up, unlike Minecraft, where a shield blocks only after being raised for five
        // ticks.
        return isUsingItem() && useItem.getUseAnimation() == UseAnim.BLOCK;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", health);
        tag.putInt("DeathTime", deathTime);
        CompoundTag items = new CompoundTag();
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) items.put(slot.getName(), stack.saveOptional(registryAccess()));
        });
        tag.put("Equipment", items);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) health = tag.getFloat("Health");
        deathTime = tag.getInt("DeathTime");
        CompoundTag items = tag.getCompound("Equipment");
        for (String key : items.getAllKeys()) {
            equipment.put(EquipmentSlot.byName(key), ItemStack.parseOptional(registryAccess(), items.getCompound(key)));
        }
    }

    /** Adds health and equipment to what a client copy keeps in sync. */
    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (server instanceof LivingEntity living) {
            health = living.health;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!ItemStack.matches(getItemBySlot(slot), living.getItemBySlot(slot))) setItemSlot(slot, living.getItemBySlot(slot).copy());
            }
        }
    }
}
