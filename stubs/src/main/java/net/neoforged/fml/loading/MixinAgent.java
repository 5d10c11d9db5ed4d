// Stand-in for the part of NeoForge's loader that applies mod mixins: a Java agent and Mixin service over the class path.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Reads the mixin configs that each {@code META-INF/neoforge.mods.toml} names and applies them to every class the
 * application loader defines. The side is CLIENT: one JVM plays server and client, as in single player. A mixin that
 * fails to apply stops the JVM, as a failed mod load would.
 */
public class MixinAgent extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IMixinServiceBootstrap, IGlobalPropertyService {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static IMixinTransformerFactory factory;
    private static final Map<String, Object> PROPERTIES = new HashMap<>();
    private static final Set<String> defined = new HashSet<>();
    private static Method defineClass;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = factory.createTransformer();
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        defineClass.setAccessible(true);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader == null || name == null || name.startsWith("org/spongepowered/")) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    byte[] result = transformer.transformClassBytes(className, className, bytes);
                    if (result == bytes) return null;
                    defineSynthetic(transformer, loader, result);
                    return result;
                } catch (Throwable error) {
                    System.err.println("Mixin failed on " + name);
                    error.printStackTrace();
                    Runtime.getRuntime().halt(3);
                    return null;
                }
            }
        });
    }

    /**
     * Defines the classes that Mixin generates for a transformed class (such as a mixin's anonymous classes): the
     * class loader has no file for them, so each referenced class it lacks is asked of the transformer.
     */
    private static void defineSynthetic(IMixinTransformer transformer, ClassLoader loader, byte[] bytes) throws Exception {
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int item = 1; item < reader.getItemCount(); item++) {
            int offset = reader.getItem(item);
            if (offset == 0 || bytes[offset - 1] != 7) continue; // 7: a CONSTANT_Class entry
            String name = reader.readUTF8(offset, buffer);
            if (name.startsWith("[") || loader.getResource(name + ".class") != null) continue;
            String className = name.replace('/', '.');
            if (defined.contains(className)) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), className);
            if (generated != null) {
                defined.add(className);
                defineClass.invoke(loader, className, generated, 0, generated.length);
            }
        }
    }

    /** The mixin configs named by {@code [[mixins]] config = "..."} in every mods.toml on the class path. */
    static List<String> configs() throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    // Any line of the form config = "..." counts, whatever table it sits in;
                    // NeoForge reads only the config keys of [[mixins]] entries.
                    Matcher matcher = CONFIG.matcher(line);
                    if (matcher.find()) configs.add(matcher.group(1));
                }
            }
        }
        return configs;
    }

    // IMixinServiceBootstrap
    @Override public String getName() { return "cnpcef-host"; }
    @Override public String getServiceClassName() { return MixinAgent.class.getName(); }
    @Override public void bootstrap() {}

    // IMixinService
    @Override public boolean isValid() { return true; }
    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory transformerFactory) factory = transformerFactory;
        super.offer(internal);
    }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemClassLoader().getResourceAsStream(name);
    }

    // IClassProvider
    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException {
        // Classes resolve through the system class loader; NeoForge resolves game and mod classes
        // in its own transforming loader.
        return Class.forName(name, true, ClassLoader.getSystemClassLoader());
    }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    // IClassBytecodeProvider
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream input = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(input.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // IGlobalPropertyService
    private record Key(String name) implements IPropertyKey {}
    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(((Key) key).name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(((Key) key).name, value); }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(((Key) key).name, defaultValue);
    }
    @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(((Key) key).name);
        return value != null ? value.toString() : defaultValue;
    }
}
