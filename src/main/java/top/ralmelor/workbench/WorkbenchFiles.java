package top.ralmelor.workbench;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reading native or project files, saving JSON, and exporting projects as a data-pack zip. */
public final class WorkbenchFiles {
    /** A resource id: an optional namespace, then a path; the namespace defaults to minecraft. */
    private static final Pattern ID = Pattern.compile("(?:([a-z0-9_.-]+):)?([a-z0-9_./-]+)");

    private WorkbenchFiles() {}

    /**
     * One file that was read. With an empty error it holds the project's saved state, and every
     * open() gives a fresh project from it; otherwise open() throws the error.
     */
    public record Entry(String id, String source, CombatFormat format, String error, JsonObject state) {
        public WorkbenchProject open() {
            if (!error.isEmpty()) throw new IllegalArgumentException(error);
            return WorkbenchProject.fromJson(state);
        }
    }

    /**
     * A file gives one entry; a directory gives one per ".json" file below it, in path order.
     * Files that do not parse become entries with an error.
     */
    public static List<Entry> read(Path path, CombatFormat fallbackFormat) throws IOException {
        List<Path> files;
        if (Files.isDirectory(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                files = walk.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".json")).sorted().toList();
            }
        } else files = List.of(path);
        List<Entry> entries = new ArrayList<>();
        for (Path file : files) {
            String resource = file.toAbsolutePath().normalize().toString().replace('\\', '/');
            entries.add(parse(resource, file.toString(), Files.readString(file, StandardCharsets.UTF_8), fallbackFormat));
        }
        return entries;
    }

    /**
     * Parses a project file (one holding the "workbench" member) or a native document. A native
     * document under ".../data/&lt;namespace&gt;/&lt;format directory&gt;/&lt;path&gt;.json" takes
     * that format, directory and id; any other takes the fallback format, its NPC directory and
     * "cnpcef:&lt;file name&gt;".
     */
    public static Entry parse(String resourcePath, String source, String content, CombatFormat fallbackFormat) {
        String[] parts = resourcePath.replace('\\', '/').split("/");
        CombatFormat format = fallbackFormat;
        String directory = fallbackFormat.npcDirectory;
        String id = "cnpcef:" + parts[parts.length - 1].replaceFirst("\\.json$", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        for (int i = parts.length - 4; i >= 0; i--) {
            if (parts[i].equals("data") && CombatFormat.forDirectory(parts[i + 2]).isPresent()) {
                format = CombatFormat.forDirectory(parts[i + 2]).get();
                directory = parts[i + 2];
                id = parts[i + 1] + ":" + String.join("/", Arrays.copyOfRange(parts, i + 3, parts.length)).replaceFirst("\\.json$", "");
                break;
            }
        }
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            WorkbenchProject project = json.has("workbench") ? WorkbenchProject.fromJson(json)
                    : WorkbenchProject.of(format, directory, id, source, json);
            return new Entry(project.id, source, project.format, "", project.toJson());
        } catch (RuntimeException exception) {
            return new Entry(id, source, format, WorkbenchI18n.tr("file.invalid", exception.getMessage()), null);
        }
    }

    /** Writes the JSON as pretty text, creating parent directories. Without overwrite an existing file is an error. */
    public static void save(Path path, JsonObject json, boolean overwrite) throws IOException {
        try (OutputStream output = create(path, overwrite)) {
            output.write(WorkbenchProject.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Writes a data-pack zip: pack.mcmeta and each project's native JSON at its nativePath. Every
     * project is converted before the file is touched, and two projects at one path are refused.
     */
    public static void exportPack(Path path, List<WorkbenchProject> projects, boolean overwrite) throws IOException {
        Map<String, JsonObject> files = new LinkedHashMap<>();
        for (WorkbenchProject project : projects) {
            if (files.put(nativePath(project), project.nativeJson()) != null) {
                throw new IllegalArgumentException(WorkbenchI18n.tr("export.duplicate", nativePath(project)));
            }
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 48);
        pack.addProperty("description", "cnpcef combat workbench export");
        JsonObject meta = new JsonObject();
        meta.add("pack", pack);
        try (ZipOutputStream zip = new ZipOutputStream(create(path, overwrite))) {
            zip.putNextEntry(new ZipEntry("pack.mcmeta"));
            zip.write(WorkbenchProject.GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
            for (var file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(WorkbenchProject.GSON.toJson(file.getValue()).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The project's place in a data pack, "data/&lt;namespace&gt;/&lt;directory&gt;/&lt;path&gt;.json".
     * An invalid id, or a directory that is not one of the format's two, is an
     * IllegalArgumentException.
     */
    public static String nativePath(WorkbenchProject project) {
        Matcher id = ID.matcher(project.id);
        if (!id.matches()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.id", project.id));
        if (CombatFormat.forDirectory(project.directory).orElse(null) != project.format) {
            throw new IllegalArgumentException(WorkbenchI18n.tr("error.directory", project.directory,
                    project.format.npcDirectory, project.format.nativeDirectory));
        }
        return "data/" + (id.group(1) == null ? "minecraft" : id.group(1)) + "/" + project.directory + "/" + id.group(2) + ".json";
    }

    private static OutputStream create(Path path, boolean overwrite) throws IOException {
        if (path.toAbsolutePath().getParent() != null) Files.createDirectories(path.toAbsolutePath().getParent());
        return Files.newOutputStream(path, overwrite ? new OpenOption[0] : new OpenOption[]{StandardOpenOption.CREATE_NEW});
    }
}
