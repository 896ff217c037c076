/*
 * Small intent helpers: building filters from action strings, sending local broadcasts whose
 * extras are typed by their runtime class, and opening an APK for installation. The three send
 * methods all build an Intent, add extras through putExtra and hand it to send, which needs the
 * app context from AppInfo. Values of a type putExtra does not handle, and null values, are left
 * out while the intent is still sent.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Intent helpers; every broadcast goes through LocalBroadcastManager.
 */
public class IntentUtil {

    /**
     * A null intent gives false rather than throwing.
     */
    public static boolean hasExtras(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    /**
     * Adds each action in turn; the resulting filter matches any of them.
     */
    public static IntentFilter createFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static void sendAction(String action) {
        send(new Intent(action));
    }

    public static void sendBroadcast(String action, String key, Object value) {
        Intent intent = new Intent(action);
        putExtra(intent, key, value);
        send(intent);
    }

    public static void sendMapBroadcast(String action, Map<String, Object> extras) {
        Intent intent = new Intent(action);
        // One extra per entry, each typed by putExtra.
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            putExtra(intent, entry.getKey(), entry.getValue());
        }
        send(intent);
    }

    // lists go as parcelable array lists, the way the receivers read them
    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object value) {
        // Order matters: String, Integer and ArrayList are all Serializable, so they are tested
        // first to go as typed extras; other Serializable values such as Long go by the last
        // branch.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof List) {
            // The cast is unchecked: the list is copied as is and its elements are only assumed to
            // be Parcelable.
            intent.putParcelableArrayListExtra(key, new ArrayList<Parcelable>((List<Parcelable>) value));
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        }
    }

    private static void send(Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered with it in this process.
        LocalBroadcastManager.getInstance(AppInfo.getAppContext()).sendBroadcast(intent);
    }

    public static void installApk(Context context, String apkPath, String authority) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, file URIs handed to another app are refused, so a FileProvider content
        // URI with a read grant is used; authority must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
