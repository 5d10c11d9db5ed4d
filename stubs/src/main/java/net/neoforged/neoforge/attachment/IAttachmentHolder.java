// Stand-in for NeoForge's IAttachmentHolder: an object carrying typed data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The stored value; when none is stored, the type's default is created, stored and returned. */
    <T> T getData(AttachmentType<T> type);
}
