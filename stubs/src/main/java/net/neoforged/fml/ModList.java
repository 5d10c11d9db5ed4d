// Stand-in for NeoForge's ModList: the loaded mods.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the loader for each mod it loads; a second container for an id replaces the first. */
    public void add(ModContainer container) {
        mods.removeIf(mod -> mod.getModId().equals(container.getModId()));
        mods.add(container);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
