// Stand-in for CustomNPCs' EntityCustomNpc: the ordinary NPC entity.
package noppes.npcs.entity;

import net.minecraft.world.level.Level;

public class EntityCustomNpc extends EntityNPCInterface {
    public EntityCustomNpc(Level level) {
        super(level);
    }
}
