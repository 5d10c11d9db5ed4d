// Stand-in for Minecraft's Activity: a named brain activity.
package net.minecraft.world.entity.schedule;

public record Activity(String name) {
}
