package net.zaltatro.app.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtils2 {

    public static void setSystemUiFlags(Activity activity, int flags) {
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Status bar height in pixels from the framework dimen, 0 if it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
