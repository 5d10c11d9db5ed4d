// Stand-in for CustomNPCs' EntityNPCInterface: an NPC with display and stats data, melee combat and respawn.
package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import noppes.npcs.ai.NpcMeleeAttackGoal;
import noppes.npcs.entity.data.DataDisplay;
import noppes.npcs.entity.data.DataStats;

public abstract class EntityNPCInterface extends PathfinderMob {
    public DataDisplay display;
    public DataStats stats;
    /** The skin texture named by display.skinTexture. */
    public ResourceLocation textureLocation;
    /** The animation the NPC plays (0 is normal). */
    public int currentAnimation;
    /** Raised whenever display or stats data is loaded; client copies reload their data when it moves. */
    public int dataVersion;
    private int syncedVersion;
    private boolean killed;
    private int killedTicks;

    protected EntityNPCInterface(Level level) {
        super(level);
        display = new DataDisplay(this);
        stats = new DataStats(this);
        updateTexture();
        updateStats();
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new NpcMeleeAttackGoal(this));
    }

    public void updateTexture() {
        textureLocation = ResourceLocation.tryParse(display.skinTexture);
    }

    /** Puts the stats into the attributes: max health and melee strength as attack damage. */
    public void updateStats() {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(stats.maxHealth);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(stats.melee.getStrength());
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    /** True while the NPC lies killed and waits for its respawn. */
    public boolean isKilled() {
        return killed;
    }

    @Override
    public void tick() {
        updateStats();
        super.tick();
        if (level().isClientSide()) return;
        if (!killed && getHealth() <= 0.0F) {
            killed = true;
            killedTicks = 0;
        } else if (killed && ++killedTicks >= stats.respawnTime * 20) {
            reset();
        }
    }

    /** A killed NPC stays in the level (its body lies) until it respawns. */
    @Override
    protected void tickDeath() {
        if (deathTime < 20) deathTime++;
    }

    /** Stands a killed NPC up again with full health. */
    public void reset() {
        killed = false;
        killedTicks = 0;
        setHealth(getMaxHealth());
        setPose(Pose.STANDING);
        setTarget(null);
    }

    @Override
    public Component getName() {
        return Component.literal(display.name);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.put("display", display.save(new CompoundTag()));
        compound.put("stats", stats.save(new CompoundTag()));
        compound.putInt("currentAnimation", currentAnimation);
        compound.putBoolean("killed", killed);
        compound.putInt("killedTicks", killedTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        display.load(compound.getCompound("display"));
        stats.load(compound.getCompound("stats"));
        currentAnimation = compound.getInt("currentAnimation");
        killed = compound.getBoolean("killed");
        killedTicks = compound.getInt("killedTicks");
    }

    /** A client copy takes the killed state and animation, and the data after each change. */
    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (!(server instanceof EntityNPCInterface npc)) return;
        killed = npc.killed;
        currentAnimation = npc.currentAnimation;
        if (syncedVersion == npc.dataVersion) return;
        syncedVersion = npc.dataVersion;
        display.load(npc.display.save(new CompoundTag()));
        stats.load(npc.stats.save(new CompoundTag()));
    }
}
