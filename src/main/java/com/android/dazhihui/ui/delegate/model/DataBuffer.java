/*
 * Serialises and parses binary messages in one growable byte array, tracking a read/write position
 * and a limit that marks the end of valid data. Every write goes through ensureCapacity, which
 * grows the array and raises the limit. Every read goes through checkAvailable, which only logs
 * when the limit would be passed. Byte order is set per instance and applies to all short and int
 * values. Strings and arrays are prefixed with a signed short length, so a reader returns the
 * right values only if it is called in the same order, and with the same byte order, as the
 * writer. Strings use a hand-written UTF-8 codec, optionally XOR-masked or passed through
 * TextCodec.
 */
package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LogUtil;
import com.lib.codec.util.text.TextCodec;

import java.io.UnsupportedEncodingException;

/**
 * 数据缓冲区，按指定字节顺序读写基本类型、数组和字符串。
 */
public class DataBuffer {

    // 默认字节顺序，true:表示高位在前，false:表示低位在前
    private static boolean defaultBigEndian = false;

    // 字节顺序，true:表示高位在前，false:表示低位在前
    private boolean bigEndian = defaultBigEndian;

    // 缓冲区
    private byte[] buffer;

    // 当前存取位置
    private int position;

    // 缓冲区中有效数据的长度
    private int limit;

    /**
     * 构造。
     *
     * @param length 缓冲区容量
     */
    public DataBuffer(int length) {
        // Sets capacity only: limit starts at 0, so nothing is readable until written, and
        // toByteArray returns an empty array here.
        buffer = new byte[length];
        position = 0;
        limit = 0;
    }

    /**
     * 构造。
     *
     * @param data 缓冲区
     */
    public DataBuffer(byte[] data) {
        // The array is used as is, not copied, so writes made before any growth change the
        // caller's array; limit is its full length, so every byte is readable.
        buffer = data;
        position = 0;
        limit = data.length;
    }

    /**
     * 构造。默认容量256
     */
    public DataBuffer() {
        this(256);
    }

    /**
     * 设置字节顺序，true:表示高位在前，false:表示低位在前。
     *
     * @param bigEndian true:表示高位在前，false:表示低位在前
     */
    public void setBigEndian(boolean bigEndian) {
        // Affects later short and int reads and writes only; bytes already written keep the order
        // they had.
        this.bigEndian = bigEndian;
    }

    /**
     * 设置当前存取位置。
     *
     * @param pos 存取位置
     */
    public void setPosition(int pos) {
        // No bounds check is made; a later write at a position past the limit raises the limit to
        // cover the gap.
        position = pos;
    }

    /**
     * 获取当前缓冲区所有的数据字节。
     *
     * @return 当前缓冲区数据
     */
    public byte[] toByteArray() {
        // Copies bytes 0 to limit, which can lie beyond the current position after setPosition,
        // writeIntAt or a rewind.
        return getBytes(0, limit);
    }

    /**
     * 获取当前缓冲区从指定位置开始直到最后的数据字节。
     *
     * @param pos 读取数据的起始位置
     * @return 数据
     */
    public byte[] getBytesFrom(int pos) {
        // Length is limit minus pos; for example, limit 20 and pos 6 give 14 bytes.
        return getBytes(pos, limit - pos);
    }

    /**
     * 获取当前缓冲区从指定位置开始指定长度的数据字节。
     *
     * @param offset 起始位置
     * @param length 数据的长度
     * @return 数据
     */
    public byte[] getBytes(int offset, int length) {
        byte[] b = new byte[length];
        // Reads the raw array and ignores limit, so bytes past the limit but within capacity can
        // be returned; System.arraycopy throws if offset plus length passes capacity.
        System.arraycopy(buffer, offset, b, 0, length);
        return b;
    }

    /**
     * 获取当前存取位置。
     *
     * @return 当前存取位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 当前缓冲区是否还有剩余的数据字节。
     *
     * @return true:表示有, false:表示没有
     */
    public boolean hasRemaining() {
        return position < limit;
    }

    /**
     * 剩余的数据字节是否存在指定的长度。
     *
     * @param n 要判断的字节长度
     * @return true:已经存在指定长度的数据字节, false:不存在指定长度的数据字节
     */
    public boolean canRead(int n) {
        // For example, with position 10 and limit 14, canRead(4) is true and canRead(5) is false.
        return position + n <= limit;
    }

    /**
     * 确保缓冲区容量足够。
     *
     * @param n 要缓冲的字节数
     */
    private void ensureCapacity(int n) {
        // Writing past the current end extends the valid data; writing inside it after moving back
        // with setPosition leaves limit unchanged.
        if (position + n > limit) {
            limit = position + n;
        }

        if (position + n > buffer.length) {
            int buflen = buffer.length;

            // Grows by the request plus 256 spare bytes: capacity 256, position 250 and n 10 give
            // a new length of 522, so small writes don't each copy the array.
            byte[] b = new byte[buflen + n + 256];
            System.arraycopy(buffer, 0, b, 0, buflen);
            buffer = b;

        }
    }

    /**
     * 判定剩余长度是否足够。
     *
     * @param n 要判断的字节数
     */
    private void checkAvailable(int n) {
        // Only logs; the read still goes ahead, so bytes past the limit within capacity are
        // returned, and an access past capacity throws ArrayIndexOutOfBoundsException.
        if (position + n > limit) {
            LogUtil.writeLog("Out of DataBuffer's Length---DataBuffer--check");
        }
    }

    /**
     * 跳越n个字节。
     *
     * @param n 要跳越的字节数
     */
    public void skip(int n) {
        // Goes through ensureCapacity, so skipping past the end reserves the space and raises
        // limit to cover it, even while reading.
        ensureCapacity(n);
        position += n;
    }

    /**
     * 从当前位置开始按字节写入。
     *
     * @param i 要写入的字节值
     */
    public void writeByte(int i) {
        ensureCapacity(1);
        // Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
        buffer[position++] = (byte) (i & 0xff);
    }

    /**
     * 读取一个字节。
     *
     * @return 读取的值
     */
    public int readByte() {
        checkAvailable(1);

        // Returns the signed byte: a stored 0xFF reads back as -1, not 255.
        return buffer[position++];
    }

    /**
     * 从当前位置开始写入一个短整型(SHORT)数据。
     *
     * @param i 要写入的值
     */
    public void writeShort(int i) {
        ensureCapacity(2);

        // For example, 0x1234 is stored as 0x12 0x34 big-endian and as 0x34 0x12 little-endian;
        // bits above the low 16 are dropped.
        if (bigEndian) {
            buffer[position++] = (byte) ((i >>> 8) & 0xff);
            buffer[position++] = (byte) ((i >>> 0) & 0xff);
        } else {
            buffer[position++] = (byte) ((i >>> 0) & 0xff);
            buffer[position++] = (byte) ((i >>> 8) & 0xff);
        }
    }

    /**
     * 读取一个短整型(SHORT)数据。
     *
     * @return 读取的值
     */
    public int readShort() {
        checkAvailable(2);

        int ret;

        if (bigEndian) {
            // The short cast sign-extends: bytes 0xFF 0xFF give -1, which the 2D readers treat as
            // a null marker, and values above 32767 read back negative.
            ret = (short) ((buffer[position++] & 0xff) << 8
                | (buffer[position++] & 0xff) << 0);
        } else {
            ret = (short) ((buffer[position++] & 0xff) << 0
                | (buffer[position++] & 0xff) << 8);
        }

        return ret;
    }

    /**
     * 从当前位置开始写入一个整型(INT)数据。
     *
     * @param i 要写入的值
     */
    public void writeInt(int i) {
        ensureCapacity(4);

        // For example, 0x12345678 is stored as 12 34 56 78 big-endian and as 78 56 34 12
        // little-endian.
        if (bigEndian) {
            buffer[position++] = (byte) ((i >>> 24) & 0xff);
            buffer[position++] = (byte) ((i >>> 16) & 0xff);
            buffer[position++] = (byte) ((i >>> 8) & 0xff);
            buffer[position++] = (byte) ((i >>> 0) & 0xff);
        } else {
            buffer[position++] = (byte) ((i >>> 0) & 0xff);
            buffer[position++] = (byte) ((i >>> 8) & 0xff);
            buffer[position++] = (byte) ((i >>> 16) & 0xff);
            buffer[position++] = (byte) ((i >>> 24) & 0xff);
        }
    }

    /**
     * 读取一个整型(INT)数据。
     *
     * @return 读取的值
     */
    public int readInt() {
        checkAvailable(4);

        int ret;

        if (bigEndian) {
            // Each byte is masked with 0xff before shifting so its sign does not spread into the
            // higher bits; the top byte alone supplies the sign of the result.
            ret = (buffer[position++] & 0xff) << 24
                | (buffer[position++] & 0xff) << 16
                | (buffer[position++] & 0xff) << 8
                | (buffer[position++] & 0xff) << 0;
        } else {
            ret = (buffer[position++] & 0xff) << 0
                | (buffer[position++] & 0xff) << 8
                | (buffer[position++] & 0xff) << 16
                | (buffer[position++] & 0xff) << 24;
        }

        return ret;
    }

    /**
     * 读取一个布尔(BOOLEAN)数据。
     *
     * @return 读取的值
     */
    public boolean readBoolean() {
        // Any non-zero byte, including a negative one, counts as true.
        return readByte() != 0;
    }

    /**
     * 从当前位置开始写入字节数组。
     *
     * @param b 要写入的字节数组
     */
    public void writeBytes(byte[] b) {
        ensureCapacity(b.length);
        System.arraycopy(b, 0, buffer, position, b.length);
        position += b.length;
    }

    /**
     * 从当前位置读取指定长度的字节数组。
     *
     * @param len 要读取字节数组的长度
     * @return 读取的字节数组
     */
    public byte[] readBytes(int len) {
        // A negative len makes new byte[len] throw NegativeArraySizeException, and a len past the
        // limit is only logged before the copy.
        checkAvailable(len);
        byte[] bytes = new byte[len];
        System.arraycopy(buffer, position, bytes, 0, len);
        position += len;
        return bytes;
    }

    /**
     * 从当前位置开始写入一个字符串。
     *
     * @param str 要写入的字符串
     */
    public void writeString(String str) {
        // Text over 32767 encoded bytes becomes an empty array in toUtf8Bytes, so a length of 0 is
        // written.
        byte[] strBuffer = toUtf8Bytes(str);
        // The prefix counts bytes, not chars: the one-char string "中" writes length 3.
        writeShort(strBuffer.length);
        writeBytes(strBuffer);
    }

    /**
     * 写入一个字符串，内容按字节异或处理后写入。
     *
     * @param str 要写入的字符串
     */
    public void writeXorString(String str) {
        byte[] strBuffer = toUtf8Bytes(str);
        // The length is that of the unmasked bytes; XOR keeps the size, so it also matches the
        // masked bytes that follow.
        writeShort(strBuffer.length);
        // strBuffer is masked in place and then written; applying xorBytes again to the bytes read
        // back restores the UTF-8 text.
        byte[] data = xorBytes(strBuffer);
        writeBytes(data);
    }

    /**
     * 对每个字节与0xba异或，直接修改传入的数组。
     */
    public byte[] xorBytes(byte[] request) {
        byte[] tmp = null;
        // A null input returns null; otherwise the same array is returned after masking.
        if (request == null) {
            tmp = null;
        } else {
            int len = request.length;
            tmp = request;
            for (int i = 0; i < len; i++) {
                // For example, 0x41 ^ 0xba = 0xfb, and 0xfb ^ 0xba gives 0x41 again.
                tmp[i] ^= 0xba;
            }
            return tmp;
        }
        return tmp;
    }

    /**
     * 从当前位置开始读取一个字符串。
     *
     * @return 读取的字符串
     */
    public String readString() {
        // The length comes from readShort in the instance byte order, so writer and reader must
        // agree on setBigEndian.
        int strLen = readShort();

        byte[] bytes = readBytes(strLen);

        // Null is returned if the bytes are not in the form that toUtf8Bytes produces.
        String result = fromUtf8Bytes(bytes);

        return result;
    }

    /**
     * 从指定位置开始写入一个整型(INT)数据。该方法不改变当前写入指针。
     *
     * @param i 要写入的值
     */
    public void writeIntAt(int pos, int i) {
        // Saves and restores position so the main cursor is unaffected, which lets a value such as
        // a length be filled in after the bytes it describes; limit rises only if pos + 4 passes
        // it.
        int oldpos = position;
        position = pos;
        writeInt(i);
        position = oldpos;
    }

    /**
     * 从指定位置开始写入字节数组。该方法不改变当前写入指针。
     *
     * @param values 要写入的字节数组
     */
    public void writeBytesAt(int pos, byte[] values) {
        int oldpos = position;
        // ensureCapacity measures from pos, so capacity and limit grow only if pos plus the array
        // length passes them.
        position = pos;

        writeBytes(values);

        position = oldpos;
    }

    /**
     * 从指定位置开始读取指定长度的字节数组。该方法不改变当前写入指针。
     *
     * @param pos 读取的起始位置
     * @param len 要读取的字节数
     * @return 读取字节组
     */
    public byte[] readBytesAt(int pos, int len) {
        int oldpos = position;
        // Uses readBytes at pos, so the same log-only bounds check applies.
        position = pos;

        byte[] bytes = readBytes(len);

        position = oldpos;

        return bytes;
    }

    /**
     * 写入字节数组，开始的位置写入数组的长度，然后是数组内容。
     *
     * @param data 要写入的字节数组
     */
    public void writeIntArray(int[] data) {
        // Elements are written as single bytes, so each value keeps only its low 8 bits despite
        // the int type.
        writeShort(data.length);

        for (int i = 0; i < data.length; i++) {
            writeByte(data[i]);
        }
    }

    /**
     * 读取字节数组，开始的位置保存数组的长度，然后是数组内容。
     *
     * @return 读取字节数组。格式:开始的位置保存数组的长度，然后是数组内容。
     */
    public int[] readIntArray() {
        int length = readShort();

        int[] data = new int[length];

        for (int i = 0; i < data.length; i++) {
            // readByte sign-extends, so a written 200 (0xC8) reads back as -56.
            data[i] = readByte();
        }

        return data;
    }

    /**
     * 写入二维字节数组，二维字节数组的格式为:第一位写第二位数组长度，再遍历写入每个第二位数组。当为null数组时, 第一维长度写-1
     *
     * @param data 要写入的二维字节数组
     */
    public void writeIntArray2D(int[][] data) {
        // A null array is written as -1 and an empty one as 0, so the reader can tell the two
        // apart.
        writeShort(data == null ? -1 : data.length);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                writeIntArray(data[i]);
            }
        }
    }

    /**
     * 读二维字节数组，二维字节数组的格式为:第一位写第二位数组长度，再遍历写入每个第二位数组。负数字节数为null数组
     *
     * @return 二维字节数组
     */
    public int[][] readIntArray2D() {
        int length = readShort();

        int[][] data;

        // Only -1 means null; any other negative length reaches new int[length][] and throws
        // NegativeArraySizeException.
        if (length == -1) {
            data = null;
        } else {
            data = new int[length][];

            for (int i = 0; i < data.length; i++) {
                data[i] = readIntArray();
            }
        }

        return data;
    }

    /**
     * 写入短整型数组。先写长度(short)，再逐个写入short
     *
     * @param data 数组
     */
    public void writeShortArray(int[] data) {
        // Each element goes through writeShort and is read back with sign extension, so 40000
        // returns as -25536.
        writeShort(data.length);

        for (int i = 0; i < data.length; i++) {
            writeShort(data[i]);
        }
    }

    /**
     * 读短整型数组。先读长度(short)，再逐个读取short
     *
     * @return 数组
     */
    public int[] readShortArray() {
        int length = readShort();

        int[] data = new int[length];

        for (int i = 0; i < data.length; i++) {
            data[i] = readShort();
        }

        return data;
    }

    /**
     * 写入字符串数组，字符串数组的格式为:开始写字符串数组的长度， 接着是字符串数组的内容。
     *
     * @param data 要写入的字符串数组
     */
    public void writeStringArray(String[] data) {
        writeShort(data.length);

        for (int i = 0; i < data.length; i++) {
            // Each element must be non-null, because toUtf8Bytes calls con.length().
            writeString(data[i]);
        }
    }

    /**
     * 读字符串数组，字符串数组的格式为:第一位写字符串数组的长度， 接着是字符串数组的内容。
     *
     * @return 字符串数组
     */
    public String[] readStringArray() {
        int length = readShort();

        String[] data = new String[length];

        for (int i = 0; i < data.length; i++) {
            data[i] = readString();
        }

        return data;
    }

    /**
     * 写入已加密二维字符串数组，格式为:先写第一维长度，再遍历写入每个字符串数组。当为null数组时, 第一维长度写-1
     *
     * @param data 要写入的二维字符串数组
     */
    public void writeEncryptedStringArray2D(String[][] data) {
        // -1 marks a null outer array, which readEncryptedStringArray2D turns back into null.
        writeShort(data == null ? -1 : data.length);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                writeEncryptedStringArray(data[i]);
            }
        }

    }

    /**
     * 写入已加密字符串数组。先写长度(short)，再逐个写入字符串
     *
     * @param data 数组
     */
    public void writeEncryptedStringArray(String[] data) {
        writeShort(data.length);

        for (int i = 0; i < data.length; i++) {
            writeEncryptedString(data[i]);
        }
    }

    /**
     * 写入已加密字符串。先写长度(short)，再写内容
     *
     * @param data 字符串
     */
    public void writeEncryptedString(String data) {
        // The string's bytes in the platform default charset go through TextCodec.encode; the
        // resulting String is then UTF-8 encoded and length-prefixed as writeString does.
        byte[] strBuffer = toUtf8Bytes(TextCodec.encode((data.getBytes())));
        writeShort(strBuffer.length);
        writeBytes(strBuffer);
    }

    /**
     * 读已加密二维字符串数组，格式为:先读第一维长度，再遍历读取每个字符串数组。长度为-1时为null数组
     *
     * @return 二维字符串数组
     */
    public String[][] readEncryptedStringArray2D() {
        int length = readShort();

        String[][] data;

        if (length == -1) {
            data = null;
        } else {
            data = new String[length][];

            for (int i = 0; i < data.length; i++) {
                data[i] = readEncryptedStringArray();
            }
        }

        return data;
    }

    /**
     * 读已加密字符串数组。 第一次读长度,单个short 第一位写长度，第二位写数组
     *
     * @return 数组
     */
    public String[] readEncryptedStringArray() {
        int length = readShort();

        String[] data = new String[length];

        for (int i = 0; i < data.length; i++) {
            data[i] = readEncryptedString();
        }

        return data;
    }

    /**
     * 读已加密字符串。 第一次读长度
     *
     * @return 字符串
     */
    public String readEncryptedString() {
        int strLen = readShort();

        byte[] bytes = readBytes(strLen);

        // Reverses writeEncryptedString in the opposite order: first the UTF-8 step, then
        // TextCodec.decode, then a String built in the default charset.
        String result = fromUtf8Bytes(bytes);

        result = new String(TextCodec.decode(result));

        return result;
    }

    /**
     * 读二维字符串数组，格式为:先读第一维长度，再遍历读取每个字符串数组。长度为-1时为null数组
     *
     * @return 二维字符串数组
     */
    public String[][] readStringArray2D() {
        int length = readShort();

        String[][] data;

        // Uses the same -1 null marker as the other 2D readers.
        if (length == -1) {
            data = null;
        } else {
            data = new String[length][];

            for (int i = 0; i < data.length; i++) {
                data[i] = readStringArray();
            }
        }

        return data;
    }

    /**
     * char到UTF8编码, 2,3字节
     */
    public static byte[] toUtf8Bytes(String con) {
        byte buffer[];
        int utflen = 0;

        int buflen = con.length();
        char b[] = new char[con.length()];

        con.getChars(0, con.length(), b, 0);

        for (int i = 0; i < buflen; i++) {
            char c = b[i];

            // The first pass sizes the output: chars 0x01 to 0x7F take 1 byte, chars above 0x07FF
            // take 3, and the rest, including char 0, take 2.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            } else if (c > 0x07FF) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // 32767 is the largest length a signed short prefix can hold; longer text is logged and
        // becomes an empty array.
        if (utflen > 32767) {
            LogUtil.writeLog("Out of DataBuffer's Length---DataBuffer--encodeString");
            buffer = new byte[0];
        } else {
            buffer = new byte[utflen];

            int i = 0, encodeStrLen = 0;

            for (i = 0; i < buflen; i++) {
                char c = b[i];

                if ((c >= 0x0001) && (c <= 0x007F)) {
                    buffer[encodeStrLen++] = (byte) c;
                } else if (c > 0x07FF) {
                    // For example, '中' (0x4E2D) becomes E4 B8 AD: 0xE0|0x4, 0x80|0x38, 0x80|0x2D;
                    // each half of a surrogate pair is encoded on its own as 3 bytes.
                    buffer[encodeStrLen++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                    buffer[encodeStrLen++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                    buffer[encodeStrLen++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                } else {
                    // For example, 'é' (0xE9) becomes C3 A9, and char 0 becomes C0 80, so the
                    // output holds no zero byte.
                    buffer[encodeStrLen++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                    buffer[encodeStrLen++] = (byte) (0x80 | ((c >> 0) & 0x3F));
                }
            }
        }

        return buffer;
    }

    /**
     * UTF8转换为char
     */
    private static String fromUtf8Bytes(byte[] data) {
        String str = null;

        char b[] = null;
        int j;

        int i = 0, length = data.length, decodeStrLen = 0, tmp;

        // The first pass counts chars by the top nibble of each lead byte so the char array can be
        // sized exactly; a nibble of 8 to 11 or 15 ends the decode with null.
        while (i < length) {
            tmp = (data[i] & 0xff) >> 4;

            if ((tmp >= 0) && (tmp <= 7)) {
                b = null;
                i++;
            } else if ((tmp >= 12) && (tmp <= 13)) { // 110x xxxx 10xx xxxx
                b = null;
                i += 2;
            } else if (tmp == 14) {
                b = null;
                i += 3;
            } else {
                LogUtil.writeLog("Out of DataBuffer's Length---DataBuffer--decodeString");
                return str;
            }

            decodeStrLen++;
        }

        b = new char[decodeStrLen];

        decodeStrLen = 0;
        i = 0;

        // The second pass fills the array; only continuation bytes are checked here, since lead
        // bytes were already checked above.
        while (i < length) {
            tmp = (data[i] & 0xff) >> 4;

            if ((tmp >= 0) && (tmp <= 7)) {
                b[decodeStrLen] = (char) (data[i++] & 0xff);
            } else if ((tmp >= 12) && (tmp <= 13)) { // 110x xxxx 10xx xxxx
                j = data[i + 1] & 0xff;

                // A continuation byte must match 10xxxxxx, or the decode ends with null.
                if ((j & 0xC0) != 0x80) {
                    LogUtil.writeLog("DecodeString is error---DataBuffer--decodeString");
                    return str;
                }

                // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                b[decodeStrLen] = (char) (((data[i] & 0x1F) << 6) | (j & 0x3F));

                i += 2;
            } else if (tmp == 14) { // 1110 xxxx10xx xxxx 10xx xxxx
                j = data[i + 1] & 0xff;

                int k = data[i + 2] & 0xff;

                if (((j & 0xC0) != 0x80) || ((k & 0xC0) != 0x80)) {
                    LogUtil.writeLog("DecodeString is error2---DataBuffer--decodeString");
                    return str;
                } else {
                    // The i++ here and the i += 2 below together move past all 3 bytes.
                    b[decodeStrLen] = (char) (((data[i++] & 0x0f) << 12)
                        | ((j & 0x3F) << 6) | ((k & 0x3F) << 0));

                    i += 2;
                }
            }

            decodeStrLen++;
        }

        str = new String(b);

        return str;
    }


    /**
     * Chooses the decoding from two AppConfig flags: GBK when the new-trade flag is set, or, if it
     * isn't, when the session flag is set; only with both flags off is the custom UTF-8 decoder
     * used, and that can return null. A failed GBK decode is logged and leaves the empty string.
     */
    public static String bytesToString(byte[] bytes) {

        String retStr = "";


            if (!AppConfig.isNewTradeFlag()) {
                if (AppConfig.isSessionFlag()) {
                    try {
                        retStr = new String(bytes, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        Functions.logException(e);
                    }
                } else {
                    retStr = DataBuffer.fromUtf8Bytes(bytes);
                }
            } else {
                try {
                    retStr = new String(bytes, "GBK");
                } catch (UnsupportedEncodingException e) {
                    Functions.logException(e);
                }
            }


        return retStr;
    }


}
