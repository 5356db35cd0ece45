/*
 * A flat horizontal progress bar holding a value from 0 to 100. It is drawn as a full-width
 * background bar with a foreground bar over its left part, clipped to a rounded rectangle.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VideoLinearProgressBar extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF bounds;
    private final int maxProgress = 100;
    /**
     * Eight corner radii for Path.addRoundRect, all zero until setRoundRadius sets every entry.
     */
    private final float[] roundRadii = new float[]{
            0, 0, 0, 0, 0, 0, 0, 0
    };
    private final Path clipPath = new Path();
    private int backgroundColor = Color.parseColor("#FFFFFFFF");
    private int progressColor = Color.parseColor("#FF000000");
    private int progress;


    public VideoLinearProgressBar(Context context) {
        this(context, null);
    }

    public VideoLinearProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // The software layer makes Canvas.clipPath work even on API levels where hardware drawing
        // lacks it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        bounds = new RectF();
    }

    /**
     * Colours take effect at the next draw; nothing is invalidated here.
     */
    public void setColors(int bgColor, int fgColor) {
        backgroundColor = bgColor;
        progressColor = fgColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on each draw and reset at the end, since addRoundRect appends and
        // would otherwise pile up shapes.
        clipPath.addRoundRect(bounds, roundRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (progress >= 0) {
            final int viewWidth = getMeasuredWidth();
            final float barHeight = getMeasuredHeight();
            // The foreground width scales with progress, so 25 on a 400 px view ends at 100 px.
            final float factor = progress / (float) maxProgress;
            final float progressBarEnd = viewWidth * factor;
            final float barStart = 0;

            backgroundPaint.setColor(backgroundColor);
            drawBar(canvas, barStart, 0, viewWidth, barHeight, backgroundPaint);
            progressPaint.setColor(progressColor);
            drawBar(canvas, barStart, 0, progressBarEnd, barHeight, progressPaint);
        }
        clipPath.reset();
    }

    public void setProgress(int progress) {
        // Clamps to 0..100; postInvalidate schedules a redraw and may be called off the UI thread.
        if (progress <= 0) {
            this.progress = 0;
        } else if (progress >= maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        this.postInvalidate();
    }

    /**
     * Applies the same radius to every corner, seen at the next draw.
     */
    public void setRoundRadius(float radius) {
        if (roundRadii != null) {
            for (int i = 0; i < roundRadii.length; i++) {
                roundRadii[i] = radius;
            }
        }
    }

    private void drawBar(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        bounds.set(left, top, right, bottom);
        canvas.drawRect(bounds, paint);
    }
}
