/*
 * Converts dp and sp to pixels from the current display metrics, and caches screen width and
 * height after they are first read. It also applies system UI visibility flags to an Activity's
 * decor view and looks up the status bar height.
 */
package net.zaltatro.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private static DisplayMetrics cachedMetrics = null;

    private static float density = -1;

    public static int dpToPx(float dp) {

        final DisplayMetrics metrics = AppInfo.getAppContext().getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int spToPx(float sp) {

        final DisplayMetrics metrics = AppInfo.getAppContext().getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, so the same sp value maps to more pixels
        // when the font size is larger.
        return (int) (sp * metrics.scaledDensity + 0.5f);
    }

    private static int widthPixels = -1;
    private static int heightPixels = -1;

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {

        // A value of 0 or less means not read yet. After the first positive read, later calls
        // return that same width even if the display metrics change.
        if (widthPixels <= 0) {
            widthPixels = AppInfo.getAppContext().getResources().getDisplayMetrics().widthPixels;
        }

        return widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {

        if (heightPixels <= 0) {
            heightPixels = AppInfo.getAppContext().getResources().getDisplayMetrics().heightPixels;
        }

        return heightPixels;
    }

    public static void setSystemUiFlags(Activity activity, int flags) {
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Status bar height in pixels from the framework dimen, 0 if it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status bar dimen by name; an id of 0 means it was not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

}
