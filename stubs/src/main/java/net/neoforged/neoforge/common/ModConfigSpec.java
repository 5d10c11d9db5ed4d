// Stand-in for NeoForge's ModConfigSpec: config values built by path, held in memory.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Builds boolean config values into a fixed list; each holds its default in memory, so get works
 * at once, whereas NeoForge throws when a value is read before its config is loaded.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Every value in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";
        /**
         * Never set here, so getTranslation is always null; NeoForge's Builder sets it with
         * translation(key).
         */
        private String translation;


        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }


        public BooleanValue define(String path, boolean defaultValue) {
            List<String> fullPath = new ArrayList<>(currentPath);
            fullPath.add(path);
            BooleanValue value = new BooleanValue(fullPath, defaultValue, comment, translation);
            values.add(value);
            comment = "";
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final String translation;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, String translation) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.translation = translation;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        /** The translation key of the value's name, or null. */
        public String getTranslation() {
            return translation;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Values live in memory only; nothing is written. */
        public void save() {
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, String translation) {
            super(path, defaultValue, comment, translation);
        }
    }
}
