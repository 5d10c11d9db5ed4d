// Stand-in for Minecraft's ByteTag: a byte NBT value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value, TAG_BYTE, "b");
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }
}
