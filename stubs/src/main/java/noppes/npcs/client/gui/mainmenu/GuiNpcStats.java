// Stand-in for CustomNPCs' GuiNpcStats: the NPC stats screen (health, respawn, melee).
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

/**
 * Shows five integer fields for health, respawn seconds and melee strength, range and delay; each
 * writes into the NPC's stats when it loses focus, and save applies all fields, then sends the
 * stats to the server.
 */
public class GuiNpcStats extends GuiNPCInterface2 {
    private static final String[] NAMES = {"Health", "Respawn (s)", "Strength", "Range", "Speed (ticks)"};
    private DataStats stats;

    public GuiNpcStats(EntityNPCInterface npc) {
        super(npc);
        stats = npc.stats;
    }

    @Override
    protected void init() {
        super.init();
        int[] values = {stats.maxHealth, stats.respawnTime, stats.melee.getStrength(), stats.melee.getRange(), stats.melee.getDelay()};
        for (int id = 0; id < NAMES.length; id++) {
            addLabel(new GuiLabel(id, NAMES[id], guiLeft + 5, guiTop + 15 + id * 22, ""));
            GuiTextFieldNop field = new GuiTextFieldNop(id, this, guiLeft + 85, guiTop + 10 + id * 22, 45, 18, Integer.toString(values[id]));
            field.integersOnly = true;
            field.setMinMaxDefault(id == 1 ? 0 : 1, 1000000, values[id]);
            addTextField(field);
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        switch (field.id) {
            case 0 -> stats.maxHealth = field.getInteger();
            case 1 -> stats.respawnTime = field.getInteger();
            case 2 -> stats.melee.setStrength(field.getInteger());
            case 3 -> stats.melee.setRange(field.getInteger());
            case 4 -> stats.melee.setDelay(field.getInteger());
            default -> { }
        }
    }

    @Override
    public void save() {
        for (int id = 0; id < NAMES.length; id++) if (getTextField(id) != null) unFocused(getTextField(id));
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.STATS, stats.save(new CompoundTag())));
    }
}
