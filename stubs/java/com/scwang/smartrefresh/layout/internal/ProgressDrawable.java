// Stand-in for SmartRefreshLayout 1.0.2 (com.scwang.smartrefresh.layout): only the members the app calls.
package com.scwang.smartrefresh.layout.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int degree;
    private boolean running;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        running = true;
        invalidateSelf();
    }

    public void stop() {
        running = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws a single 270-degree arc that advances 30 degrees every 50 ms, unlike the library's
        // drawable, which spins a ring of short bars.
        canvas.drawArc(new RectF(getBounds()), degree, 270, false, paint);
        if (running) {
            degree = (degree + 30) % 360;
            scheduleSelf(this::invalidateSelf, android.os.SystemClock.uptimeMillis() + 50);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
