// Stand-in for Minecraft's Entity: the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final Level level;
    private RemovalReason removalReason;
    private boolean addedToLevel;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** The per-tick update; subclasses override it and call super. */
    public void tick() {
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    /** Marks the entity removed, dismounts it and takes it out of its level. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        if (level != null) level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    /** Called by the level when the entity joins it. */
    public void onAddedToLevel() {
        addedToLevel = true;
    }

    /** Called by the level when the entity leaves it. */
    public void onRemovedFromLevel() {
        addedToLevel = false;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getBbHeight() * 0.85F;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public double distanceToSqr(double x, double y, double z) {
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }


    /** Sets the pose and reads the dimensions for it again. */
    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    /**
     * Gives 0.6 by 1.8 for every pose, unlike Minecraft, which takes the size from the entity
     * type.
     */
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(0.6F, 1.8F);
    }

    /** Reads the dimensions again from getDimensions(pose). */
    public void refreshDimensions() {
        dimensions = getDimensions(pose);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        float half = getBbWidth() / 2;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public Component getName() {
        // Uses the Java class's simple name, unlike Minecraft, which gives the custom name or the
        // entity type's name.
        return Component.literal(getClass().getSimpleName());
    }

    public Component getDisplayName() {
        return getName();
    }

    /** Writes the position and yaw, then the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        // Stores yaw as a Yaw float, unlike Minecraft, which writes a Rotation list of yaw and
        // pitch.
        tag.putFloat("Yaw", yRot);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        yRot = tag.getFloat("Yaw");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Copies the state the server keeps in sync on clients (position, yaw, pose); the host calls
     * it on a client copy after each server tick. Subclasses add their synced state.
     */
    public void syncFrom(Entity server) {
        setPos(server.x, server.y, server.z);
        yRot = server.yRot;
        if (pose != server.pose) setPose(server.pose);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
