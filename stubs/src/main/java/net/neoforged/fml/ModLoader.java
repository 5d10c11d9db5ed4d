// Stand-in for NeoForge's mod loading: constructs the @Mod classes of the mods on the class path, as the loader would.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private ModLoader() {
    }

    /**
     * Finds every class annotated with {@link Mod} for this side in each class-path root that holds a
     * {@code META-INF/neoforge.mods.toml}, constructs it with the arguments it asks for (its mod bus, its container,
     * the side), then posts the loading events on each mod bus. Returns the loaded containers.
     */
    public static List<ModContainer> load(Dist dist) throws Exception {
        List<ModContainer> loaded = new ArrayList<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            for (String name : classNames(toml)) {
                byte[] bytes;
                try (InputStream input = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    bytes = input.readAllBytes();
                }
                if (!contains(bytes, MOD_ANNOTATION)) continue;
                Mod mod = Class.forName(name, true, loader).getAnnotation(Mod.class);
                if (mod == null || !List.of(mod.dist()).contains(dist)) continue;
                ModContainer container = ModList.get().getModContainerById(mod.value()).orElse(null);
                if (container == null) {
                    container = new ModContainer(mod.value());
                    ModList.get().add(container);
                    loaded.add(container);
                }
                Constructor<?> constructor = Class.forName(name).getDeclaredConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = constructor.getParameterTypes()[i];
                    // A parameter of any type other than IEventBus or Dist gets the container;
                    // NeoForge's loader fails on a constructor parameter type it does not supply.
                    args[i] = type == IEventBus.class ? container.getEventBus() : type == Dist.class ? dist : container;
                }
                constructor.newInstance(args);
            }
        }
        // Only RegisterPayloadHandlersEvent is posted here; NeoForge's loader also posts other
        // mod-bus events, such as registry and common setup events.
        for (ModContainer container : loaded) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        return loaded;
    }

    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(entry -> entry.endsWith(".class"))
                        .forEach(entry -> names.add(entry.substring(0, entry.length() - 6).replace('/', '.')));
            }
            return names;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                String relative = root.relativize(file).toString();
                names.add(relative.substring(0, relative.length() - 6).replace(java.io.File.separatorChar, '.'));
            });
        }
        return names;
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= bytes.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
