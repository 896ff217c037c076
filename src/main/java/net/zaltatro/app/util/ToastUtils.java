/*
 * Shows messages through one shared toast that is reused while it is alive and dropped five
 * seconds after the last message. Each call cancels the pending hide, updates or creates the
 * toast, then schedules a new hide, so quick messages replace each other's text instead of
 * queueing.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;
    /**
     * Handler() binds to the looper of the thread that first loads this class, so that thread must
     * have a Looper, normally the main thread.
     */
    private static Handler handler = new Handler();
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
            // A cancelled toast is not shown again; the next message makes a new one.
            toast = null;
        }
    };

    public static void showToast(Context context, String message, int duration) {
        handler.removeCallbacks(hideToastTask);
        if (toast != null) {
            // A reused toast keeps the context and duration it was created with; only its text
            // changes.
            toast.setText(message);
        } else {
            toast = Toast.makeText(context, message, duration);
        }
        handler.postDelayed(hideToastTask, 5000);
        toast.show();
    }

    public static void showToastResource(int resId) {
        showToast(AppInfo.getAppContext(), AppInfo.getAppContext().getString(resId), Toast.LENGTH_SHORT);
    }

    /*MESSAGE*/
    public static void showToastMessage(String message) {
        showToast(AppInfo.getAppContext(), message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithContext(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /*Duration*/
    public static void showToastWithDuration(String message, int duration) {
        showToast(AppInfo.getAppContext(), message, duration);
    }

}
