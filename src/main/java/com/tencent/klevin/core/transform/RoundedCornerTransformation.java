/*
 * Draws a bitmap through a clamped shader into a same-sized round rectangle, so the corners
 * outside the arc become transparent.
 */
package com.tencent.klevin.core.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** 把图片的四角切成给定半径（像素）的圆角。 */
public class RoundedCornerTransformation {
    private final int radius;

    public RoundedCornerTransformation(int radius) {
        this.radius = radius;
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves the source untouched, so the caller owns both. The
     * rect matches the source bounds, so pixels map 1:1. A radius of 0 gives a plain copy, and
     * anti-aliasing smooths the curved edges.
     */
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
