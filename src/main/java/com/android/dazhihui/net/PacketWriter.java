/*
 * Builds a binary message in an in-memory byte buffer. Multi-byte numbers are written
 * little-endian, least significant byte first. Strings, arrays and vectors get a 2-byte count or
 * length prefix through writeLength. The writePacket variants frame another writer's bytes behind
 * a small header: function id, two extra bytes, body length, an optional 4-byte int, then the
 * body. Callers fill the writer, read the result with toByteArray, and may then close it.
 */
package com.android.dazhihui.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.android.dazhihui.ui.delegate.model.PacketCompressor;

public class PacketWriter {
    /**
     * Stays 0 when the no-argument constructor is used. An enclosing writer's writePacket methods
     * read it as the first two header bytes.
     */
    private int funcId;

    private DataOutputStream out;

    /**
     * Holds every byte written through out. toByteArray snapshots it.
     */
    private ByteArrayOutputStream buffer;

    /**
     * Set by the writePacket variants to the packet being embedded, and read back through
     * getParent.
     */
    private PacketWriter parent = null;

    /**
     * param, flag and text are never written to the stream. They only travel with the writer for
     * callers to read.
     */
    private RequestParam param;

    private boolean flag = false;

    private String text = "";

    public PacketWriter() {
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    public PacketWriter(int funcId) {
        this.funcId = funcId;
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    /**
     * Every count and length prefix in this class goes through here, so only the low 16 bits
     * survive. For example, 70000 (0x11170) is written as 4464 (0x1170), giving the bytes 70 11.
     */
    public void writeLength(int length) {
        writeShort(length);
    }

    public void writeByte(int v) {
        try {
            // DataOutputStream keeps only the low 8 bits. Any failure surfaces as an unchecked
            // RuntimeException, including a call after close has set out to null.
            out.writeByte(v);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    // Little-endian 16-bit value
    public void writeShort(int status) {
        try {
            // For example, 0x1234 is written as the bytes 34 12.
            out.write((status >>> 0) & 0xFF);
            out.write((status >>> 8) & 0xFF);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void writeShortArray(int[] value) {
        this.writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            writeShort(value[i]);
        }
    }

    // Little-endian 32-bit value
    public void writeInt(int status) {
        try {
            // For example, 1 is written as the bytes 01 00 00 00.
            out.write((status >>> 0) & 0xFF);
            out.write((status >>> 8) & 0xFF);
            out.write((status >>> 16) & 0xFF);
            out.write((status >>> 24) & 0xFF);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void writeFloat(float data) {
        try {
            // Writes the IEEE 754 bit pattern. For example, 1.0f is 0x3F800000, which goes out as
            // 00 00 80 3F.
            writeInt(Float.floatToIntBits(data));
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void writeIntArray(int[] value) {
        this.writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            this.writeInt(value[i]);
        }
    }

    public void writeLong(long status) {
        try {
            // The cast to byte keeps the same low 8 bits that write uses, so all eight bytes go
            // out lowest first.
            out.write((byte) ((status >>> 0) & 0xFF));
            out.write((byte) ((status >>> 8) & 0xFF));
            out.write((byte) ((status >>> 16) & 0xFF));
            out.write((byte) ((status >>> 24) & 0xFF));
            out.write((byte) ((status >>> 32) & 0xFF));
            out.write((byte) ((status >>> 40) & 0xFF));
            out.write((byte) ((status >>> 48) & 0xFF));
            out.write((byte) ((status >>> 56) & 0xFF));
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void writeString(String str) {
        if (str == null) {
            // A null string is written like an empty one, as the single prefix 00 00.
            str = "";
        }

        try {
            // The prefix counts UTF-8 bytes, not characters. For example, "é" becomes 02 00 C3 A9.
            byte[] bytes = str.getBytes("UTF-8");

            writeLength(bytes.length);
            out.write(bytes);
        } catch (Exception e) {
        }
    }

    public void writeStringArray(String[] value) {
        // The element count goes first, then each string with its own length prefix.
        this.writeLength(value.length);
        for (int i = 0; i < value.length; i++) {
            this.writeString(value[i]);
        }
    }

    /**
     * 写字节流
     * 
     * @param value
     *            值
     * @param flag
     *            长度前缀的字节数 0:2字节 其他:4字节
     * 
     */
    public void writeBytes(byte[] value, int flag) {
        // With the bytes {7, 8}, flag 0 gives 02 00 07 08 and any other flag gives 02 00 00 00 07
        // 08.
        if (flag == 0) {
            this.writeShort(value.length);
        } else {
            this.writeInt(value.length);
        }
        for (int i = 0; i < value.length; i++) {
            this.writeByte(value[i]);
        }
    }

    public void writeRawBytes(byte[] value) {
        // No prefix is written, so the caller must frame these bytes itself.
        for (int i = 0; i < value.length; i++) {
            this.writeByte(value[i]);
        }
    }

    public void writeStringVector(Vector<String> value) {
        // A null vector writes nothing at all, not even a zero count.
        if (value != null) {
            int size = value.size();
            writeLength(size);
            for (int i = 0; i < size; i++) {
                writeString(value.elementAt(i));
            }
        }
    }

    public void writeStringVectorReversed(Vector<String> value) {
        int size = value.size();
        writeLength(size);
        // The count is written first, then the elements from last to first. A null vector throws
        // NullPointerException.
        for (int i = size - 1; i >= 0; --i) {
            writeString(value.elementAt(i));
        }
    }

    /**
     * 从第偏移量开始长度为 length 的Vector<String>放入
     * 
     * @param value
     *            待写入的Vector<String>
     * @param offset
     *            Vector<String>的偏移量
     * @param length
     *            Vector<String>的大小
     */
    public void writeStringVectorRange(Vector<String> value, int offset, int length) {
        int size = value.size();
        // Clamps the range to the vector's end. For example, size 5, offset 3 and length 4 becomes
        // length 2, which writes elements 3 and 4.
        if (length + offset > size) {
            length = size - offset;
        }
        writeLength(length);
        for (int i = offset; i < offset + length; i++) {
            this.writeString(value.elementAt(i));
        }

    }

    public void writePacket(PacketWriter packet) {
        parent = packet;
        ByteArrayOutputStream mini = new ByteArrayOutputStream();

        try {
            // Header example: funcId 0x1234 and a 5-byte body give 34 12 00 00 05 00, then the
            // body.
            mini.write(packet.getFuncId() & 0xFF);
            mini.write((packet.getFuncId() >>> 8) & 0xFF);
            mini.write(0);
            mini.write(0);
            mini.write(packet.toByteArray().length & 0xFF);
            mini.write((packet.toByteArray().length >>> 8) & 0xFF);
            mini.write(packet.toByteArray());
            this.writeRawBytes(mini.toByteArray());
            mini.close();
        } catch (Exception e) {
        }
    }

    public void writePacketWithInt(PacketWriter packet, int second) {
        parent = packet;
        ByteArrayOutputStream mini = new ByteArrayOutputStream();

        try {
            mini.write(packet.getFuncId() & 0xFF);
            mini.write((packet.getFuncId() >>> 8) & 0xFF);
            mini.write(0);
            mini.write(0);
            mini.write(packet.toByteArray().length & 0xFF);
            mini.write((packet.toByteArray().length >>> 8) & 0xFF);
            // The 4-byte value sits between the length and the body.
            mini.write((second >>> 0) & 0xFF);
            mini.write((second >>> 8) & 0xFF);
            mini.write((second >>> 16) & 0xFF);
            mini.write((second >>> 24) & 0xFF);
            mini.write(packet.toByteArray());
            this.writeRawBytes(mini.toByteArray());
            mini.close();
        } catch (Exception e) {
        }
    }

    public void writeZippedString(String str) {
        try {
            byte[] bytes = str.getBytes("UTF-8");
            // The prefix holds the compressed length, not the UTF-8 length. If str is null or
            // compression throws, nothing is written.
            bytes = PacketCompressor.compress(bytes);

            writeLength(bytes.length);
            out.write(bytes);
        } catch (Exception e) {

        }
    }

    public void writePacketWithInts(PacketWriter packet, int second, int third) {
        parent = packet;
        ByteArrayOutputStream mini = new ByteArrayOutputStream();

        try {
            mini.write(packet.getFuncId() & 0xFF);
            mini.write((packet.getFuncId() >>> 8) & 0xFF);
            // The low 16 bits of second fill the two slots that writePacket sets to zero. third
            // follows the length as 4 bytes.
            mini.write(second & 0xFF);
            mini.write((second >>> 8) & 0xFF);
            mini.write(packet.toByteArray().length & 0xFF);
            mini.write((packet.toByteArray().length >>> 8) & 0xFF);
            mini.write((third >>> 0) & 0xFF);
            mini.write((third >>> 8) & 0xFF);
            mini.write((third >>> 16) & 0xFF);
            mini.write((third >>> 24) & 0xFF);
            mini.write(packet.toByteArray());
            this.writeRawBytes(mini.toByteArray());
            mini.close();
        } catch (Exception e) {
        }
    }

    public int getFuncId() {
        return funcId;
    }

    public byte[] toByteArray() {
        // Returns a snapshot of all bytes written so far. After close, buffer is null and this
        // throws NullPointerException.
        return buffer.toByteArray();
    }

    public void close() {
        try {
            if (out != null) {
                out.close();
            }
            if (buffer != null) {
                buffer.close();
            }
            // Nulling the streams makes any later write fail with a RuntimeException.
            out = null;
            buffer = null;
        } catch (IOException e) {
        }
    }

    public PacketWriter getParent() {
        return parent;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setParam(RequestParam param) {
        this.param = param;
    }

    public RequestParam getParam() {
        return param;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
