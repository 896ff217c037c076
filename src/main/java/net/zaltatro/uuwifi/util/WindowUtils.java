/*
 * Fades a window in two ways: setWindowAlpha makes the whole window translucent, while
 * setBackgroundAlpha dims what lies behind it.
 */
package net.zaltatro.uuwifi.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 弹窗显示时调整窗口透明度
 */
public class WindowUtils {

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // For example, alpha 0.6 gives a dim of 0.4; with alpha 1 the dim is 0 and the dim flag is
        // cleared.
        lp.dimAmount = 1f - alpha;
        activity.getWindow().setAttributes(lp);
        if (alpha < 1f) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
