// Stand-in for SmartRefreshLayout 1.0.2 (com.scwang.smartrefresh.layout): only the members the app calls.
package com.scwang.smartrefresh.layout.internal.pathview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Draws a plain down arrow; the path strings are not parsed. */
public class PathsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathsView(Context context) {
        super(context);
        paint.setStrokeWidth(4);
    }

    public void parserColors(int... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
            invalidate();
        }
    }

    public void parserPaths(String... paths) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawLine(w / 2, 0, w / 2, h, paint);
        canvas.drawLine(0, h / 2, w / 2, h, paint);
        canvas.drawLine(w, h / 2, w / 2, h, paint);
    }
}
