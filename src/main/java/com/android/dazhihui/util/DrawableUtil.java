/*
 * Loads drawable resources either plain or tinted with one colour, and recolours a bitmap into a
 * new ARGB_8888 copy of the same size without changing the source.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtil {
    public static Drawable getPlainDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.clearColorFilter();
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        // mutate() gives this drawable its own state, so the filter set next does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The matrix zeroes the input colour and puts the target's red, green and blue in the
        // offset column, while alpha passes through; for example, a half-transparent pixel tinted
        // with 0xFF0080 becomes red 255, green 0, blue 128, still half-transparent.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 0.0f, (float) Color.red(color), 0.0f, 0.0f, 0.0f, 0.0f, (float) Color.green(color), 0.0f, 0.0f, 0.0f, 0.0f, (float) Color.blue(color), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return result;
    }
}
