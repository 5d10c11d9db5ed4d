// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minY;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minY = minY;
    }
}
