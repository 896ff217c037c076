/*
 * Draws its text sized to the glyph bounds instead of the usual line metrics. onMeasure stores the
 * text and its pixel bounds, and draw paints the text at the offset that puts the bounds' top-left
 * at the view origin.
 */
package net.zaltatro.app.view.DialPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class DialpadTextView extends TextView {

    private String text;
    private Rect textBounds = new Rect();

    public DialpadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void draw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Bounds top is negative above the baseline, so top=-30 puts the baseline at y=30.
        canvas.drawText(text, -textBounds.left, -textBounds.top, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(resolveSize(textBounds.width(), widthMeasureSpec),
                resolveSize(textBounds.height(), heightMeasureSpec));
    }


}
