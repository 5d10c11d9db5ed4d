// Stand-in for Minecraft's NumericTag: the base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;
    private final String suffix;

    NumericTag(Number value, byte id, String suffix) {
        this.value = value;
        this.id = id;
        this.suffix = suffix;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    /**
     * Here -1.5 truncates to -1; Minecraft's double and float tags floor it to -2.
     */
    public int getAsInt() {
        return value.intValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    public float getAsFloat() {
        return value.floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && id == other.id && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
