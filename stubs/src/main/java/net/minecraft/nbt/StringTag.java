// Stand-in for Minecraft's StringTag: a text NBT value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    /** SNBT quoting: double quotes, with quote and backslash escaped. */
    public static String quoteAndEscape(String text) {
        // This stub always uses double quotes, while Minecraft uses single quotes when a double
        // quote comes before any single quote in the text.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }
}
