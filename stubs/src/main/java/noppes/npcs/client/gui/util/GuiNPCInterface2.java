// Stand-in for CustomNPCs' GuiNPCInterface2: the wide NPC menu screen that saves when closed.
package noppes.npcs.client.gui.util;

import noppes.npcs.entity.EntityNPCInterface;

public abstract class GuiNPCInterface2 extends GuiNPCInterface {
    protected GuiNPCInterface2(EntityNPCInterface npc) {
        super(npc);
        imageWidth = 420;
        imageHeight = 200;
    }

    /** Sends this screen's data to the server. */
    public abstract void save();

    @Override
    public void onClose() {
        save();
        super.onClose();
    }
}
