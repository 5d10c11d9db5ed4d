// Stand-in for Epic Fight's mod class: hooks Epic Fight to the game's entity and damage events.
package yesman.epicfight.main;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.api.event.impl.VanillaEntityEventHooks;

@Mod("epicfight")
public class EpicFightMod {
    private static boolean registered;

    /**
     * Only the entity, damage and equipment event hooks are wired up here, whereas Epic Fight's
     * mod class also registers its items, registries, configs and network channels.
     */
    public EpicFightMod() {
        init();
    }

    /** Registers the listeners on the game event bus; the flag keeps one set of listeners per JVM when ModLoader.load runs more than once. */
    private static synchronized void init() {
        if (registered) return;
        registered = true;
        var bus = NeoForge.EVENT_BUS;
        bus.addListener(EntityJoinLevelEvent.class, event -> VanillaEntityEventHooks.onEntityJoinWorld(event.getEntity()));
        bus.addListener(EntityTickEvent.Pre.class, event -> VanillaEntityEventHooks.onEntityTickPre(event.getEntity()));
        bus.addListener(EntityTickEvent.Post.class, event -> VanillaEntityEventHooks.onEntityTickPost(event.getEntity()));
        bus.addListener(LivingIncomingDamageEvent.class, event -> {
            if (VanillaEntityEventHooks.onDamageIncomes(event.getEntity(), event.getSource(), event.getAmount())) event.setCanceled(true);
        });
        bus.addListener(LivingDamageEvent.Pre.class, event ->
                VanillaEntityEventHooks.onCalculateDamagePre(event.getEntity(), event.getSource(), event.getNewDamage(), event::setNewDamage));
        bus.addListener(LivingDamageEvent.Post.class, event ->
                VanillaEntityEventHooks.onCalculateDamagePost(event.getEntity(), event.getSource(), event.getNewDamage()));
        bus.addListener(LivingEquipmentChangeEvent.class, event ->
                VanillaEntityEventHooks.onEquipmentChanged(event.getEntity(), event.getSlot(), event.getFrom(), event.getTo()));
    }
}
