/*
 * Extends the NPC stats screen with two numeric inputs, attack desire and animation speed, plus a
 * button that opens the combat workbench. init adds the widgets and fills them from the melee
 * stats and the NPC's display data. unFocused, and the head of save, copy field values back:
 * desire into stats.melee and speed into npc.display. A speed change is only recorded in a flag,
 * and the tail of save sends the display data to the server when that flag is set. The workbench
 * callback sends the display as soon as a config is applied.
 */
package top.ralmelor.mixin.impl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.ralmelor.api.IDataDisplay;
import top.ralmelor.api.IDataMeleeAttackDesire;
import top.ralmelor.client.workbench.CombatWorkbenchScreen;
import top.ralmelor.common.NpcCombatParameters;

@Mixin(GuiNpcStats.class)
public class MixinGuiNpcStats {
    @Shadow(remap = false) private DataStats stats;

    /**
     * Ids shared by each label and its text field; save looks fields up by these ids and
     * cnpcef$apply compares field.id against them to decide which value to write.
     */
    @Unique private static final int DESIRE_ID = 30;
    @Unique private static final int SPEED_ID = 31;
    /**
     * Set when applying the speed field changes the stored animation speed, and cleared after
     * save's tail sends the display, so that save sends no display packet when the speed is
     * unchanged.
     */
    @Unique private boolean cnpcef$speedChanged;

    @Inject(method = "save", at = @At("HEAD"), remap = false)
    private void cnpcef$commitInputs(CallbackInfo ci) {
        // Runs at the head of save so that a value still being edited, whose field never lost
        // focus, is committed first; the null checks skip any field that is not present on the
        // screen.
        GuiBasic gui = (GuiBasic) (Object) this;
        if (gui.getTextField(DESIRE_ID) != null) cnpcef$apply(gui.getTextField(DESIRE_ID), ci);
        if (gui.getTextField(SPEED_ID) != null) cnpcef$apply(gui.getTextField(SPEED_ID), ci);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void cnpcef$inputs(CallbackInfo ci) {
        GuiBasic gui = (GuiBasic) (Object) this;
        EntityNPCInterface npc = ((GuiNPCInterface) (Object) this).npc;
        gui.addLabel(new GuiLabel(DESIRE_ID, "cnpcef.gui.battle_desire", gui.guiLeft + 140, gui.guiTop + 37, "cnpcef.gui.battle_desire.tooltip"));
        // The desire field starts with the current attack desire and is limited to floats between
        // 0 and 10, with NpcCombatParameters.DEFAULT_DESIRE as its default.
        gui.addTextField(new GuiTextFieldNop(DESIRE_ID, (Screen) (Object) this, gui.guiLeft + 220, gui.guiTop + 32, 50, 18,
                Float.toString(((IDataMeleeAttackDesire) stats.melee).cnpcef$getAttackDesire())));
        GuiTextFieldNop desire = gui.getTextField(DESIRE_ID); desire.floatsOnly = true; desire.setMinMaxDefault(0.0F, 10.0F, NpcCombatParameters.DEFAULT_DESIRE); desire.setTooltip(Tooltip.create(Component.translatable("cnpcef.gui.battle_desire.tooltip")));
        gui.addLabel(new GuiLabel(SPEED_ID, "cnpcef.gui.anim_speed", gui.guiLeft + 275, gui.guiTop + 37, "cnpcef.gui.anim_speed.tooltip"));
        // The speed field is filled from the display's animation speed and sits 135 pixels right
        // of the desire field, at the same height.
        gui.addTextField(new GuiTextFieldNop(SPEED_ID, (Screen) (Object) this, gui.guiLeft + 355, gui.guiTop + 32, 50, 18,
                Float.toString(((IDataDisplay) npc.display).cnpcef$getAnimSpeed())));
        GuiTextFieldNop speed = gui.getTextField(SPEED_ID); speed.floatsOnly = true; speed.setMinMaxDefault(NpcCombatParameters.MIN_SPEED, NpcCombatParameters.MAX_SPEED, NpcCombatParameters.DEFAULT_SPEED); speed.setTooltip(Tooltip.create(Component.translatable("cnpcef.gui.anim_speed.tooltip")));
        // The button lies below the speed input and spans from the speed label's left edge
        // (guiLeft + 275) to the speed field's right edge (355 + 50 = 405, and 275 + 130 = 405).
        gui.addButton(Button.builder(Component.translatable("cnpcef.gui.workbench"), button -> cnpcef$openWorkbench(npc))
                .bounds(gui.guiLeft + 275, gui.guiTop + 60, 130, 20).build());
    }

    /**
     * The workbench returns to this screen; applying a config names it as the NPC's Epic Fight
     * model and sends the display to the server, as cnpcef$saveSpeed does.
     */
    @Unique
    private void cnpcef$openWorkbench(EntityNPCInterface npc) {
        Minecraft.getInstance().setScreen(new CombatWorkbenchScreen((Screen) (Object) this, npc, id -> {
            ((IDataDisplay) npc.display).cnpcef$setEFModel(ResourceLocation.parse(id));
            Packets.sendServer(new SPacketMenuSave(EnumMenuType.DISPLAY, npc.display.save(new CompoundTag())));
        }));
    }

    /**
     * Injected at the tail of unFocused so that a field's value is committed when it loses focus;
     * save's head hook calls it directly with its own callback. Fields with other ids are ignored.
     */
    @Inject(method = "unFocused", at = @At("TAIL"), remap = false)
    private void cnpcef$apply(GuiTextFieldNop field, CallbackInfo ci) {
        if (field.id == DESIRE_ID) ((IDataMeleeAttackDesire) stats.melee).cnpcef$setAttackDesire(field.getFloat());
        else if (field.id == SPEED_ID) {
            IDataDisplay display = (IDataDisplay) ((GuiNPCInterface) (Object) this).npc.display;
            // The stored speed is read back after setting it, so the flag reflects what the
            // display actually holds and not the typed text; re-entering the current value leaves
            // the flag unchanged.
            float old = display.cnpcef$getAnimSpeed();
            display.cnpcef$setAnimSpeed(field.getFloat());
            // With |= the flag stays true until save sends the display, even if a later edit
            // restores the old speed.
            cnpcef$speedChanged |= old != display.cnpcef$getAnimSpeed();
        }
    }

    @Inject(method = "save", at = @At("TAIL"), remap = false)
    private void cnpcef$saveSpeed(CallbackInfo ci) {
        // This runs after the rest of save, including the head hook that commits the fields, so
        // the display that is sent carries the latest speed.
        if (!cnpcef$speedChanged) return;
        EntityNPCInterface npc = ((GuiNPCInterface) (Object) this).npc;
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.DISPLAY, npc.display.save(new CompoundTag())));
        // Clearing the flag after sending means a second save with no new speed edit sends
        // nothing.
        cnpcef$speedChanged = false;
    }
}
