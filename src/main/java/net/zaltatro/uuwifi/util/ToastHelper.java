/*
 * Shows messages through one reused Toast: the first call creates it with that call's context, and
 * later calls only swap its text, so a new message replaces the old one on screen. Each show
 * cancels the pending hide and schedules a new one 5 seconds later.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

import net.zaltatro.app.util.AppInfo;

public class ToastHelper {

    private static Toast toast;

    /**
     * Handler() binds to the Looper of the thread that first loads this class, so that should be
     * the main thread.
     */
    private static Handler handler = new Handler();

    private static Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void show(final Context context, String msg, int duration) {
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideRunnable, 5000);
        toast.show();
    }

    public static void showResource(Context context, @StringRes int resId, int duration) {
        String msg = context.getString(resId);
        show(context, msg, duration);
    }

    public static void showResourceShort(Context context, @StringRes int resId) {
        showResource(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showResourceGlobal(@StringRes int resId) {
        showResource(AppInfo.getAppContext(), resId, Toast.LENGTH_SHORT);
    }

    public static void showTextGlobal(String message) {
        show(AppInfo.getAppContext(), message, Toast.LENGTH_SHORT);
    }
}
