package com.jalvirex.fxc.open.base.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures of the capture screens: scaled decode, tint, watermark, compressed save. */
public class PictureUtils {

    public static Drawable setDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static Drawable setDrawableColor(Drawable drawable, String color) {
        return setDrawableColor(drawable, Color.parseColor(color));
    }

    public static Bitmap loadBitmapWithByte(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decodes the JPEG scaled down to about reqWidth x reqHeight. */
    public static Bitmap getSmallBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Saves the JPEG at the highest quality whose size stays under maxSizeKB; returns its path. */
    public static String qualityCompressAndSaveBitmap(Bitmap bitmap, int maxSizeKB, String dir, String fileName) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (maxSizeKB > 0 && out.size() / 1024 > maxSizeKB && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return write(out.toByteArray(), dir, fileName);
    }

    /** Saves the picture with the watermark drawn over its centre. */
    public static String saveBitmap(Bitmap bitmap, Bitmap watermark, String dir, String fileName) {
        Bitmap result = withWatermark(bitmap, watermark);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return write(out.toByteArray(), dir, fileName);
    }

    /** Saves the JPEG under maxSizeKB; path = {dir, fileName}. */
    public static String saveBitmap(Bitmap bitmap, int maxSizeKB, Bitmap watermark, String[] path) {
        return qualityCompressAndSaveBitmap(withWatermark(bitmap, watermark), maxSizeKB, path[0], path[1]);
    }

    /** A copy of bitmap with the watermark drawn over its centre, or bitmap itself without one. */
    private static Bitmap withWatermark(Bitmap bitmap, Bitmap watermark) {
        if (watermark == null) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, (result.getWidth() - watermark.getWidth()) / 2f,
                (result.getHeight() - watermark.getHeight()) / 2f, null);
        return result;
    }

    private static String write(byte[] data, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }
}
