// Stand-in for Minecraft's FloatTag: a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value, TAG_FLOAT, "f");
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
