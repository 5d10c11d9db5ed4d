// Stand-in for Minecraft's IntTag: a int NBT value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value, TAG_INT, "");
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }
}
