// Stand-in for Minecraft's FriendlyByteBuf: typed reads and writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's FriendlyByteBuf, which extends netty's ByteBuf and forwards its methods, this
 * stub only wraps the buffer and offers the listed typed reads and writes.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Throws IllegalArgumentException when the string is longer than maxLength chars. */
    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        // This stub throws IllegalArgumentException for the length checks; Minecraft throws
        // netty's DecoderException for them.
        if (bytes > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (bytes > source.readableBytes()) throw new IllegalArgumentException("Not enough bytes in buffer, expected " + bytes + ", but got " + source.readableBytes());
        String text = source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    /** Throws IllegalArgumentException when the string is longer than maxLength chars. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Minecraft throws netty's EncoderException for a too-long string; this stub throws
        // IllegalArgumentException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return writeUtf(location.toString());
    }

    /** A presence flag, then the value if present. */
    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.decode(this) : null;
    }

    public <T> void writeNullable(T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.encode(this, value);
    }
}
