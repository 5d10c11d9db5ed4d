package top.ralmelor.common;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config.
 */
public final class AddonConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Read by NpcProjectileGuard: while true, a guarding player also blocks projectiles fired by
     * NPCs.
     */
    public static final ModConfigSpec.BooleanValue PLAYER_GUARD_BLOCKS_NPC_PROJECTILES = BUILDER
            .comment("Whether a player's Epic Fight guard blocks projectiles fired by CustomNPCs NPCs.")
            .define("playerGuardBlocksNpcProjectiles", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private AddonConfig() {}
}
