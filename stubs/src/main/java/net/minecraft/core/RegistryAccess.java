// Stand-in for Minecraft's RegistryAccess: passed where item stacks are saved and read.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
