/*
 * Shrinks a TextView's font so its single-line text fits the view's width, scaling down in
 * proportion to the overflow with a lower bound.
 */
package net.zaltatro.app.util;

import android.graphics.Outline;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

public class TextFitter {
	// clips a view to an oval filling its bounds
	private static final ViewOutlineProvider ovalOutlineProvider = new ViewOutlineProvider() {
		@Override
		public void getOutline(View view, Outline outline) {
			outline.setOval(0, 0, view.getWidth(), view.getHeight());
		}
	};

	public static void fitTextSize(TextView view, int textSize, int minTextSize){

		Paint paint = view.getPaint();
		int width = view.getWidth();
		// A zero width means the view is not laid out yet, so the size is left as it was.
		if (width == 0) {
			return;
		}

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		float oldTextSize = textSize;
		float epsilon = minTextSize;

		// fit with measureText()
		String text = view.getText().toString();
		float textWidth = paint.measureText(text);

		// For example, a width of 200 px and text of 250 px at 40 px give a ratio of 0.8, so the
		// size becomes 32 px unless minTextSize is larger. Empty text measures 0, giving an
		// infinite ratio and no shrink.
		float ratio = width / textWidth;
		if (ratio <= 1.0f) {
			// Need to reduce text size
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(epsilon, ratio * oldTextSize));
		}
	}

}
