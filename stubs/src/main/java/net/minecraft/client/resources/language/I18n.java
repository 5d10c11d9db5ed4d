// Stand-in for Minecraft's I18n: en_us texts from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.client.resources.language;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class I18n {
    private static final Pattern LANG = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> texts;

    public static String get(String key, Object... args) {
        String text = texts().getOrDefault(key, key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }

    public static boolean exists(String key) {
        return texts().containsKey(key);
    }

    private static synchronized Map<String, String> texts() {
        if (texts != null) return texts;
        Map<String, String> found = new HashMap<>();
        try {
            Enumeration<URL> roots = I18n.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve("assets"), 3)) {
                        for (Path file : files.filter(f -> LANG.matcher(base.relativize(f).toString().replace('\\', '/')).matches()).toList())
                            read(Files.newBufferedReader(file, StandardCharsets.UTF_8), found);
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (var entry : jar.stream().filter(e -> LANG.matcher(e.getName()).matches()).toList())
                        read(new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8), found);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read language files", e);
        }
        return texts = found;
    }

    private static void read(Reader reader, Map<String, String> into) throws IOException {
        try (reader) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Values are stored as written, while Minecraft's loader rewrites %d and %f
            // placeholders to %s, so such a text fed non-number arguments formats there but gives
            // "Format error" here.
            json.entrySet().forEach(entry -> into.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
