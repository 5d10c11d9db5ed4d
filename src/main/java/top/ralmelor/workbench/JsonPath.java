package top.ralmelor.workbench;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Slash paths into JSON trees, such as "/combat_behavior/0/behavior_series". "" is the root, a
 * number picks an array element, and "~" and "/" inside a key are written "~0" and "~1".
 */
public final class JsonPath {
    private JsonPath() {}

    public static String child(String path, String key) {
        return path + "/" + key.replace("~", "~0").replace("/", "~1");
    }

    /**
     * The value as text when it is a primitive, so true reads "true" and 1.5 reads "1.5".
     * Missing keys, null, objects and arrays give the fallback.
     */
    public static String text(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /** Only a JSON number is read; anything else gives the fallback. */
    public static double number(JsonObject object, String key, double fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsDouble() : fallback;
    }

    /**
     * The object's own child object, so changes to it land in the document. A missing or
     * non-object value gives a new empty object that is not attached.
     */
    public static JsonObject object(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /** Like object(): the own array, or a new detached empty one. */
    public static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** The value at the path, or JsonNull when any step is missing. */
    public static JsonElement get(JsonElement root, String path) {
        JsonElement current = root;
        for (String key : keys(path)) {
            current = step(current, key);
            if (current == null) return JsonNull.INSTANCE;
        }
        return current;
    }

    /**
     * Replaces or adds the value at the path. Missing object members on the way are created as
     * empty objects; an array index past the end appends only when it equals the size.
     */
    public static void set(JsonElement root, String path, JsonElement value) {
        List<String> keys = keys(path);
        if (keys.isEmpty()) throw new IllegalArgumentException(WorkbenchI18n.tr("error.path", path));
        JsonElement current = root;
        for (int i = 0; i < keys.size() - 1; i++) {
            JsonElement next = step(current, keys.get(i));
            if (next == null && current.isJsonObject()) {
                next = new JsonObject();
                current.getAsJsonObject().add(keys.get(i), next);
            }
            if (next == null) throw new IllegalArgumentException(WorkbenchI18n.tr("error.path", path));
            current = next;
        }
        String last = keys.get(keys.size() - 1);
        if (current.isJsonObject()) current.getAsJsonObject().add(last, value);
        else if (step(current, last) != null) current.getAsJsonArray().set(Integer.parseInt(last), value);
        else if (current.isJsonArray() && last.equals(current.getAsJsonArray().size() + "")) current.getAsJsonArray().add(value);
        else throw new IllegalArgumentException(WorkbenchI18n.tr("error.path", path));
    }

    /**
     * Paths of every primitive and null value in document order. Objects and arrays, empty ones
     * included, are walked but never listed.
     */
    public static List<String> leaves(JsonElement root) {
        List<String> result = new ArrayList<>();
        leaves(root, "", result);
        return result;
    }

    private static void leaves(JsonElement value, String path, List<String> result) {
        if (value.isJsonObject()) {
            for (var entry : value.getAsJsonObject().entrySet()) leaves(entry.getValue(), child(path, entry.getKey()), result);
        } else if (value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) leaves(value.getAsJsonArray().get(i), child(path, i + ""), result);
        } else result.add(path);
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        if (path.isEmpty()) return keys;
        for (String key : path.substring(path.startsWith("/") ? 1 : 0).split("/", -1)) {
            keys.add(key.replace("~1", "/").replace("~0", "~"));
        }
        return keys;
    }

    private static JsonElement step(JsonElement current, String key) {
        if (current.isJsonObject()) return current.getAsJsonObject().get(key);
        if (current.isJsonArray() && key.matches("\\d{1,9}") && Integer.parseInt(key) < current.getAsJsonArray().size()) {
            return current.getAsJsonArray().get(Integer.parseInt(key));
        }
        return null;
    }
}
