// Stand-in for Minecraft's NBT Tag: one value of an NBT tree; toString gives SNBT.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The plain text of a string tag, or the SNBT of any other tag. */
    default String getAsString() {
        return toString();
    }
}
