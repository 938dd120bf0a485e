// Stand-in for the game's FriendlyByteBuf (host API not served by any registry): only what this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;

/**
 * A netty ByteBuf over the bytes of the buffer it wraps (own reader/writer index), with the game's
 * var-ints, length-prefixed UTF-8 strings, byte arrays and block positions.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING); }

    /**
     * Throws IllegalArgumentException, where the game throws netty's EncoderException.
     */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    public String m_130277_() { return m_130136_(MAX_STRING); }

    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        if (bytes > maxLength * 3 || bytes < 0 || bytes > readableBytes())
            throw new IllegalStateException("Bad string length " + bytes + " (max " + maxLength + ")");
        String s = toString(readerIndex(), bytes, StandardCharsets.UTF_8);
        skipBytes(bytes);
        if (s.length() > maxLength)
            throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130087_(byte[] data) {
        m_130130_(data.length);
        writeBytes(data);
        return this;
    }

    public byte[] m_130052_() {
        int n = m_130242_();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Bad byte array length " + n);
        byte[] data = new byte[n];
        readBytes(data);
        return data;
    }

    /**
     * Writes three ints (12 bytes), where the game's writeBlockPos writes one packed long (8
     * bytes), so bytes written here do not match the game's.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeInt(pos.m_123341_());
        writeInt(pos.m_123342_());
        writeInt(pos.m_123343_());
        return this;
    }

    public BlockPos m_130135_() { return new BlockPos(readInt(), readInt(), readInt()); }
}
