/*
 * Drives an NPC and the live client screen through the test host to check two battle values, melee
 * attack desire and animation speed. Values go in by typing into the stats screen or by loading
 * tags directly. Each test then reads the effect back from Epic Fight: elapsed animation time,
 * ticks until a behaviour-series cooldown ends, a greatsword's play speed, and whether a plain
 * sword swing may start at a given distance. Every test discards the entities it spawned.
 */
package top.ralmelor;

import static org.junit.jupiter.api.Assertions.*;
import static top.ralmelor.TestHost.*;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.gui.mainmenu.GuiNpcStats;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors.Behavior;

class BattleParametersTest {
    @Test
    void statsScreenSetsDesireAndSpeedOnServer() {
        EntityCustomNpc npc = spawn("example:swordsman", 510);
        tick(1);
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new GuiNpcStats(client(npc)));
        try {
            GuiBasic gui = (GuiBasic) mc.screen;
            // The stats screen shows desire in field 30 and speed in field 31, at 5.0 and 1.0
            // before any edit.
            assertEquals("5.0", gui.getTextField(30).getValue());
            assertEquals("1.0", gui.getTextField(31).getValue());
            type(gui.getTextField(30), "12");
            type(gui.getTextField(31), "0");
            // Clicking away commits both fields: 12 is held to 10.0, and a speed of 0 is raised to
            // 0.01.
            mc.click(0, 0);
            assertEquals("10.0", gui.getTextField(30).getValue());
            assertEquals("0.01", gui.getTextField(31).getValue());
            // Speed is retyped to 2 before Escape, so the values saved on close are desire 10 and
            // speed 2; the asserts and the elapsed time below rely on these.
            type(gui.getTextField(31), "2");
            mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
            assertNull(mc.screen);
        } finally {
            mc.setScreen(null);
        }
        assertEquals(10F, npc.stats.melee.save(new CompoundTag()).getFloat("MeleeAttackDesire"));
        assertEquals(2F, npc.display.save(new CompoundTag()).getFloat("cnpcefAnimSpeed"));
        MobPatch<?> patch = EpicFightCapabilities.getEntityPatch(npc, MobPatch.class);
        patch.playAnimationSynchronized(Animations.SWORD_AUTO1, 0);
        tick(1);
        // (0.5 + 10 * 0.1) * 2 = 3 animation seconds per second
        assertEquals(0.15F, ((ServerAnimator) patch.getAnimator()).animationPlayer.getElapsedTime(), 1E-5);
        npc.discard();
    }

    @Test
    void storedValuesAreSanitizedAndScaleCooldownsAndSpeed() {
        EntityCustomNpc npc = spawn("example:swordsman", 520);
        tick(1);
        MobPatch<?> patch = EpicFightCapabilities.getEntityPatch(npc, MobPatch.class);
        // Each call loads a desire string and counts the ticks until a 20-tick cooldown ends. 99
        // gives 4 and " 7.5" gives 7, with the leading space accepted; 6, a word and NaN all give
        // the full 20.
        assertEquals(4, ticksToReady(npc, patch, "99"));
        assertEquals(7, ticksToReady(npc, patch, " 7.5"));
        assertEquals(20, ticksToReady(npc, patch, "6"));
        assertEquals(20, ticksToReady(npc, patch, "fast"));
        assertEquals(20, ticksToReady(npc, patch, "NaN"));
        // Desire 0 with speed 0 gives 0.4, and speed 50 gives ten times that. Desire 10 with speed
        // 0.001 triples the 0.4, since (0.5 + 10 × 0.1) / 0.5 = 3, then scales it by 0.01. So a
        // stored 0 acts as 1, and speed is held between 0.01 and 10.
        assertEquals(4F, speed(npc, patch, 0F, 50F), 1E-5);
        assertEquals(0.4F, speed(npc, patch, 0F, 0F), 1E-5);
        assertEquals(1.2F * 0.01F, speed(npc, patch, 10F, 0.001F), 1E-6);
        npc.discard();
    }

    @Test
    void meleeRangeGatesOrdinarySwingsOnly() {
        EntityCustomNpc npc = spawn("example:swordsman", 530), foe = spawn(null, 532.5);
        tick(1);
        MobPatch<?> patch = EpicFightCapabilities.getEntityPatch(npc, MobPatch.class);
        // With no target the plain swing is refused. With the foe at its spawn place it is still
        // refused, yet the dash, air slash, longsword and bow motions pass.
        assertFalse(allowed(patch, Animations.SWORD_AUTO1));
        npc.setTarget(foe);
        assertFalse(allowed(patch, Animations.SWORD_AUTO1));
        for (var other : java.util.List.of(Animations.SWORD_DASH, Animations.SWORD_AIR_SLASH, Animations.LONGSWORD_AUTO2, Animations.BIPED_BOW_SHOT))
            assertTrue(allowed(patch, other), other.toString());
        assertTrue(at(patch, foe, 532.1, 0));
        // Lowering the foe by 0.9 turns a pass into a refusal, so height counts toward reach.
        assertFalse(at(patch, foe, 532.1, -0.9));
        npc.stats.melee.setRange(1);
        // At range 1 a foe at x 531.4 passes and one at 531.5 does not; range 3 admits x 533.
        assertTrue(at(patch, foe, 531.4, 0));
        assertFalse(at(patch, foe, 531.5, 0));
        npc.stats.melee.setRange(3);
        assertTrue(at(patch, foe, 533, 0));
        npc.discard();
        foe.discard();
    }

    private static int ticksToReady(EntityCustomNpc npc, MobPatch<?> patch, String desire) {
        CompoundTag tag = new CompoundTag();
        tag.putString("MeleeAttackDesire", desire);
        npc.stats.load(tag);
        // Builds one series with a 20-tick cooldown. The first selection must succeed and puts it
        // on cooldown, and ticks are then counted until it can be chosen again.
        CombatBehaviors<MobPatch<?>> behaviors = CombatBehaviors.<MobPatch<?>>builder().newBehaviorSeries(CombatBehaviors.BehaviorSeries
                .<MobPatch<?>>builder().cooldown(20).nextBehavior(Behavior.<MobPatch<?>>builder().animationBehavior(Animations.SWORD_DASH)))
                .build(patch);
        assertNotNull(behaviors.selectRandomBehaviorSeries());
        int ticks = 0;
        for (; behaviors.selectRandomBehaviorSeries() == null; ticks++) behaviors.tick();
        return ticks;
    }

    private static float speed(EntityCustomNpc npc, MobPatch<?> patch, float desire, float speed) {
        // The display tag is saved first, so loading it back changes only the speed; the stats tag
        // holds just the desire.
        CompoundTag display = npc.display.save(new CompoundTag()), stats = new CompoundTag();
        display.putFloat("cnpcefAnimSpeed", speed);
        stats.putFloat("MeleeAttackDesire", desire);
        npc.display.load(display);
        npc.stats.load(stats);
        StaticAnimation slam = Animations.GREATSWORD_AUTO1.get();
        return slam.getPlaySpeed(patch, slam);
    }

    private static boolean allowed(MobPatch<?> patch, AnimationAccessor<? extends StaticAnimation> motion) {
        return Behavior.<MobPatch<?>>builder().animationBehavior(motion).build().checkPredicates(patch);
    }

    private static boolean at(MobPatch<?> patch, LivingEntity foe, double x, double y) {
        foe.setPos(x, y, 0);
        return allowed(patch, Animations.SWORD_AUTO1);
    }

    private static void type(GuiTextFieldNop field, String text) {
        Minecraft mc = Minecraft.getInstance();
        mc.click(field.getX() + 2, field.getY() + 2);
        // Ctrl+A selects the field's whole text, so the typed value replaces it rather than being
        // appended.
        mc.keyDown(GLFW.GLFW_KEY_LEFT_CONTROL);
        mc.pressKey(GLFW.GLFW_KEY_A);
        mc.keyUp(GLFW.GLFW_KEY_LEFT_CONTROL);
        mc.type(text);
    }
}
