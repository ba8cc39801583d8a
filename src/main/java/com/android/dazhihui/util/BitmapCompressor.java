package com.android.dazhihui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 位图压缩工具类.
 * <p>
 * 提供基于目标文件大小的位图压缩功能，通过 JPEG 质量逐步递减实现.
 * </p>
 */
public class BitmapCompressor
{
	/**
	 * 压缩位图至不超过 maxSize KB.
	 * <p>
	 * 从 quality=100 开始压缩，循环检查字节数是否超过 maxSize KB，
	 * 每次质量递减 5，最低为 0。压缩后将 byte[] 解码回 Bitmap 返回.
	 * </p>
	 *
	 * @param bitmap 原始位图
	 * @param maxSize 目标最大 KB 数
	 * @return 压缩后解码的位图；maxSize 不大于 0 时返回原位图
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxSize)
	{
		Bitmap result = bitmap;
		if (maxSize > 0)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			while (baos.toByteArray().length > maxSize * 1024)
			{
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				if (quality == 0)
				{
					break;
				}
				quality -= 5;
				if (quality < 0)
				{
					quality = 0;
				}
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			result = BitmapFactory.decodeStream(bais, null, null);
			try
			{
				baos.close();
				bais.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
