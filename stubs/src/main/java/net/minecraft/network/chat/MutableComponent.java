// Stand-in for Minecraft's MutableComponent: literal or translated text.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;

    /** args null means text is literal; otherwise text is a translation key. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** A translated key is looked up in the language files and formatted; an unknown key stays as it is. */
    @Override
    public String getString() {
        if (args == null || !I18n.exists(text)) return text;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        return I18n.get(text, values);
    }

    @Override
    public String toString() {
        return getString();
    }
}
