// Stand-in for NeoForge's IAttachmentHolder: an object carrying typed data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The stored value; when none is stored, the type's default is created, stored and returned. */
    <T> T getData(AttachmentType<T> type);

    /** Stores the value and returns the previous one, or null. */
    <T> T setData(AttachmentType<T> type, T data);
}
