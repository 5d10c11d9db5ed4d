// Stand-in for NeoForge's ModConfig: one registered config of a mod.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    private final IConfigSpec spec;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.spec = spec;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON
    }
}
