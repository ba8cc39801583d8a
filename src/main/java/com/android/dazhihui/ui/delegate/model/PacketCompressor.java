/*
 * Byte-array helpers around the project's CompressOutputStream and DecompressInputStream, used by
 * Packet for frames whose compress flag is set. Both methods return null on any exception rather
 * than throwing, so callers must expect null data.
 */
package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 压缩数据
 */
public class PacketCompressor {
    public static byte[] compress(byte[] data) {
		try {
			ByteArrayOutputStream bais = new ByteArrayOutputStream(1024);
			com.android.dazhihui.ui.delegate.model.compress.CompressOutputStream co = new com.android.dazhihui.ui.delegate.model.compress.CompressOutputStream(bais,
                    9);
			co.write(data);
			// Closing the compressor before toByteArray lets it write its final bytes into the
			// buffer.
			co.close();
			data = bais.toByteArray(); // 从输出流中拷贝压缩后的数据
			bais.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

    public static byte[] decompress(byte[] data, int len)// 解压
    {
		try {
			if (len < 0) {
				return null;
			}
			// Output is capped at twice the declared original length; e.g. len 1000 returns null
			// once more than 2000 bytes would be produced.
			long limit = (long) len * 2;
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buff = new byte[1024];
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			com.android.dazhihui.ui.delegate.model.compress.DecompressInputStream dis = new com.android.dazhihui.ui.delegate.model.compress.DecompressInputStream(bais);
			int nextPos;
			while ((nextPos = dis.read(buff, 0, buff.length)) != -1) {
				if (out.size() + (long) nextPos > limit) {
					dis.close();
					bais.close();
					return null;
				}
				out.write(buff, 0, nextPos);
			}
			data = out.toByteArray();

			dis.close();
			bais.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
