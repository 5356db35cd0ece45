/*
 * Draws its image clipped to a circle. Each new drawable is turned into a bitmap and wrapped in a
 * clamped BitmapShader. updateMatrix scales and centers that shader in centerCrop fashion whenever
 * the image or the size changes. onDraw paints one circle with the shader and falls back to normal
 * ImageView drawing while there is no shader or no radius. The shader, bitmap and radius fields
 * are shared between setImageDrawable, onSizeChanged and onDraw.
 */
package com.dalrenex.sdk.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class BycwCircleImageView extends ImageView {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Matrix matrix = new Matrix();
  public BitmapShader shader;
  public Bitmap bitmap;
  public float radius;

  public BycwCircleImageView(Context context) {
    super(context);
    setScaleType(ScaleType.CENTER_CROP);
  }

  public BycwCircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setScaleType(ScaleType.CENTER_CROP);
  }

  public BycwCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setScaleType(ScaleType.CENTER_CROP);
  }

  @Override public final void onDraw(Canvas canvas) {
    // Before the first layout the radius is 0, so ImageView draws normally with its CENTER_CROP
    // scale type.
    if (shader == null || radius <= 0) {
      super.onDraw(canvas);
      return;
    }
    paint.setShader(shader);
    // The circle is centered on the whole view, while the radius comes from the padded content
    // area.
    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
  }

  @Override public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // For a 200x100 view with 10 px padding on every side, radius = min(180, 80) / 2 = 40.
    radius = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom()) / 2f;
    updateMatrix();
  }

  @Override public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // The old bitmap is dropped first so it is not kept once the drawable is cleared.
    bitmap = null;
    if (drawable == null) {
      shader = null;
    } else {
      if (drawable instanceof BitmapDrawable) {
        bitmap = ((BitmapDrawable) drawable).getBitmap();
      } else {
        // Drawables that are not bitmaps are drawn into a new bitmap at their intrinsic size. A
        // size of -1, meaning no intrinsic size, becomes 2, so the bitmap is always at least 2x2.
        int width = Math.max(2, drawable.getIntrinsicWidth());
        int height = Math.max(2, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
      }
      shader = bitmap != null ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null;
    }
    // This does nothing until the view has a size. onSizeChanged applies the matrix again later.
    updateMatrix();
  }

  // ImageView sets a resource or URI without setImageDrawable: hand the new drawable on to it.
  @Override public void setImageResource(int resId) {
    super.setImageResource(resId);
    setImageDrawable(getDrawable());
  }

  @Override public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    setImageDrawable(getDrawable());
  }

  /** 按 centerCrop 方式缩放并居中位图着色器。 */
  public final void updateMatrix() {
    // The matrix needs a shader, a bitmap and a laid-out view.
    if (shader == null || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
    float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    // With no padding, a 100x100 view and a 200x100 bitmap give scale = max(0.5, 1) = 1, dx = (100
    // - 200) / 2 = -50 and dy = 0. The middle 100 px of the bitmap fill the circle.
    float scale = Math.max(contentWidth / bitmap.getWidth(), contentHeight / bitmap.getHeight());
    float dx = (getWidth() - bitmap.getWidth() * scale) * 0.5f;
    float dy = (getHeight() - bitmap.getHeight() * scale) * 0.5f;
    matrix.setScale(scale, scale);
    matrix.postTranslate(dx, dy);
    shader.setLocalMatrix(matrix);
  }
}
