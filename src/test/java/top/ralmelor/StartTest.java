/*
 * Runs the loaded mod end to end. Its config is registered with a config screen whose first button
 * toggles playerGuardBlocksNpcProjectiles. Mixins have added their interfaces to the NPC and its
 * display data, status reaches the client copy, and the workbench channel answers an index
 * request. The option and the network receiver are shared with other tests, so both are restored
 * in finally.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.*;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import top.ralmelor.api.*;
import top.ralmelor.common.*;
import top.ralmelor.common.network.WorkbenchNetwork;

class StartTest {
    @Test
    void start() {
        EntityCustomNpc npc = TestHost.spawn("example:swordsman", 100);
        ModContainer mod = ModList.get().getModContainerById("cnpcef").orElseThrow();
        assertSame(AddonConfig.SPEC, mod.getConfigs().get(0).getSpec());
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        try {
            assertInstanceOf(ConfigurationScreen.class, mc.screen);
            // Clicking one pixel inside the first child flips the option from true to false.
            Button toggle = (Button) mc.screen.children().get(0);
            assertEquals("playerGuardBlocksNpcProjectiles: true", toggle.getMessage().getString());
            mc.click(toggle.getX() + 1, toggle.getY() + 1);
            assertFalse(AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES.get());
        } finally {
            // Puts back true, the value the label showed before the click.
            AddonConfig.PLAYER_GUARD_BLOCKS_NPC_PROJECTILES.set(true);
            mc.setScreen(null);
        }
        assertInstanceOf(NpcCombatState.Holder.class, npc);
        assertInstanceOf(IDataDisplay.class, npc.display);
        TestHost.tick(1);
        assertEquals(new CombatStatus(true, true, null), NpcCombatApi.getStatus(TestHost.client(npc)));
        List<WorkbenchNetwork.Reply> replies = new ArrayList<>();
        var receiver = WorkbenchNetwork.receiver;
        // Replies go to a local list; the client tick is where the server's answer arrives.
        WorkbenchNetwork.receiver = replies::add;
        try {
            // An empty resource asks for the index, whose reply carries the resource INDEX.
            PacketDistributor.sendToServer(new WorkbenchNetwork.Request(7, ""));
            mc.tick();
        } finally {
            WorkbenchNetwork.receiver = receiver;
        }
        assertEquals("INDEX", replies.get(0).resource());
        // Loads every mixin target: each mixin of the config applies with its injection points found.
        MixinEnvironment.getCurrentEnvironment().audit();
    }
}
