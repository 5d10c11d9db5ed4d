// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of this line. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
