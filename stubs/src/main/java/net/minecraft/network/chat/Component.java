// Stand-in for Minecraft's Component: a piece of chat or GUI text.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, with translation keys looked up in the language. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
