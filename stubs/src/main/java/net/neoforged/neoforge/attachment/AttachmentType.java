// Stand-in for NeoForge's AttachmentType: a kind of data attached to a holder, with a default.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;

    private AttachmentType(Function<IAttachmentHolder, T> defaultValue) {
        this.defaultValue = defaultValue;
    }


    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A new default value for the holder. */
    public T createDefault(IAttachmentHolder holder) {
        return defaultValue.apply(holder);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue);
        }
    }
}
